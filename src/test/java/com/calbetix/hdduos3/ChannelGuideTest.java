/*
 * Robolectric tests of the channel guide: choosing an operator in SettingsActivity, the operator's
 * channel list in Main2Activity, and its search, sort, refresh, fast scroller and row taps, plus
 * CanalBusiness called directly. Before each test a WebApi starts on the port taken from the app's
 * api_url resource and operator 1 is saved, so the screens load that operator's five channels;
 * tests that need no operator clear it first. Screen actions are followed by Waits.until on a
 * visible result, because loads complete after the triggering call returns. The screen is 900dp
 * tall so that all five rows are laid out at once, which the text and rows helpers rely on.
 */
package com.calbetix.hdduos3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbetix.hdduos3.activity.Main2Activity;
import com.calbetix.hdduos3.activity.SettingsActivity;
import com.calbetix.hdduos3.adapter.CanalAdapter;
import com.calbetix.hdduos3.application.App;
import com.calbetix.hdduos3.business.CanalBusiness;
import com.calbetix.hdduos3.classes.OnClickListenerRecyclerView;
import com.calbetix.hdduos3.entities.Canal;
import com.calbetix.hdduos3.entities.Operadora;
import com.calbetix.hdduos3.fragment.CanalFragment;

import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Receiver;
import standin.WebApi;

/** The channel guide against the web API stand-in, at the port of the app's base URL. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class ChannelGuideTest {
    /**
     * Recreated for each test. Tests that need the API down close it, and the pull-to-refresh test
     * replaces it with a new one.
     */
    private WebApi webApi;

    @Before
    public void startWebApi() throws Exception {
        webApi = new WebApi(port());
        // Every test starts with operator 1 saved unless it overrides this.
        App.getInstance().saveOperadora(1);
    }

    @After
    public void stopWebApi() {
        webApi.close();
    }

    private static int port() {
        // Takes the port from the api_url string so the WebApi listens exactly where App's
        // Retrofit will connect; URI.getPort gives -1 for a URL without an explicit port.
        return URI.create(App.getInstance().getString(R.string.api_url)).getPort();
    }

    @Test
    public void operatorListIsLoadedPickedAndSelectedAgain() {
        // Starts with no saved operator, so the later check for 2 can only pass if the spinner
        // selection saved it.
        App.getInstance().saveOperadora(0);
        AppCompatSpinner spinner = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.spinner_operadoras);
        Waits.until("operators loaded", () -> spinner.getCount() == 2);
        assertEquals("Operadora Norte", spinner.getItemAtPosition(0).toString());
        // Selecting position 1 must save that operator's id, 2, into App's preferences.
        spinner.setSelection(1);
        Waits.until("operator saved", () -> App.getInstance().getOperadora() == 2);

        // A new SettingsActivity must preselect the saved operator once the list arrives, and
        // reopening must not overwrite the saved id.
        AppCompatSpinner reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.spinner_operadoras);
        Waits.until("operators loaded", () -> reopened.getCount() == 2);
        assertEquals(2, ((Operadora) reopened.getSelectedItem()).id);
        assertEquals(2, App.getInstance().getOperadora());
    }

    @Test
    public void leavingSettingsWhileTheOperatorsLoadClosesTheLoadingDialog() throws Exception {
        // With the WebApi closed, a ServerSocket that never accepts holds the port, so the
        // operator request stays pending and the loading dialog is still up when the activity is
        // torn down.
        webApi.close();
        try (ServerSocket silent = new ServerSocket(port())) {
            ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
            Dialog loading = ShadowDialog.getLatestDialog();
            settings.get().finish();
            settings.pause().stop().destroy();
            // The activity's teardown has to dismiss the dialog; a dialog left showing after
            // destroy fails this test.
            assertFalse(loading.isShowing());
        }
    }

    @Test
    public void channelListShowsTheOperatorsChannelsAndTheirProgrammes() {
        RecyclerView list = channelList(Robolectric.buildActivity(Main2Activity.class).setup().get());
        // Rows read as number, then name; channel 5 comes first because the list opens in number
        // order.
        assertEquals("5 - Canal Notícias", text(list, 0, R.id.canal));
        View row = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("21 - Bichos e Cia", text(list, 3, R.id.canal));
        assertEquals("Desenhos", text(list, 3, R.id.informacao));
        // Together with the progress check below, this treats the programme as running from
        // midnight through the full 86400-second day.
        assertEquals("00:00 - 00:00", text(list, 3, R.id.horario));
        ProgressBar progress = row.findViewById(R.id.progresso);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The expected percentage is today's elapsed seconds over 86400: at 12:00 it is
        // 43200*100/86400 = 50. The delta of 1 absorbs integer rounding and a second passing
        // between the two readings.
        assertEquals(LocalTime.now().toSecondOfDay() * 100 / 86400, progress.getProgress(), 1);
        // The logo arrives after the text, so the test waits for it instead of asserting it at
        // once.
        Waits.until("logo loaded", () -> ((ImageView) row.findViewById(R.id.logo_canal)).getDrawable() != null);
    }

    @Test
    public void unknownIdsAndPagesPastTheEndGiveNoData() throws Exception {
        CanalBusiness business = new CanalBusiness();
        // An unknown operator gives null, while a page past the end for a known operator gives an
        // empty list, so callers must handle both cases.
        assertNull(business.getCanais(9, 1));
        assertEquals(0, business.getCanais(1, 2).size());
        // Programme info behaves the same way: an unknown channel id gives null, and channel 1202
        // for operator 1 in ESPORTE has a description.
        assertNull(business.getInformation(9999, 1, "ESPORTE"));
        assertEquals("Os gols da rodada.", business.getInformation(1202, 1, "ESPORTE").descricao);
    }

    @Test
    public void tappingARowTunesTheReceiverOrSaysItIsNotConnected() throws Exception {
        // No receiver settings are saved yet, so a tap can only report that the device is not
        // connected.
        Main2Activity offline = Robolectric.buildActivity(Main2Activity.class).setup().get();
        channelList(offline).findViewHolderForAdapterPosition(2).itemView.performClick();
        Waits.until("not connected toast", () -> "Seu aparelho não está conectado".equals(ShadowToast.getTextOfLatestToast()));

        // The Receiver listens on port 23 with these credentials, and the settings saved next must
        // match them for the login to succeed.
        try (Receiver receiver = new Receiver("admin", "segredo", 23)) {
            App app = App.getInstance();
            app.saveIp("127.0.0.1");
            app.saveUser("admin");
            app.savePassword("segredo");
            // Auto-connect makes Main2Activity log in when it starts, which the Receiver counts as
            // one session.
            app.saveAutoConectar(true);
            Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
            Waits.until("logged in", () -> receiver.getSessions() == 1);
            RecyclerView list = channelList(activity);
            // In number order, position 2 is channel 12.
            list.findViewHolderForAdapterPosition(2).itemView.performClick();
            Waits.until("receiver on channel 12", () -> receiver.getChannel() == 12);

            // After a name search, a sort shows the full list again, and a tap tunes the row shown;
            // sorting twice leaves the order, which all screens share, as it was.
            Toolbar toolbar = activity.findViewById(R.id.toolbar);
            ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("zeta", true);
            // The search narrows the list to one row, and the two sort toggles that follow return
            // it to number order with all five rows. The tap at position 3 must then tune channel
            // 21, which shows that clicks use the list currently displayed.
            Waits.until("name search", () -> list.getAdapter().getItemCount() == 1);
            toolbar.getMenu().performIdentifierAction(R.id.ordenacao, 0);
            toolbar.getMenu().performIdentifierAction(R.id.ordenacao, 0);
            // Idling runs the work the sort posted on the main looper before the rows are read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("21 - Bichos e Cia", text(list, 3, R.id.canal));
            list.findViewHolderForAdapterPosition(3).itemView.performClick();
            Waits.until("receiver on channel 21", () -> receiver.getChannel() == 21);
        }
    }

    @Test
    public void moreInfoShowsTheProgrammesDescription() {
        RecyclerView list = channelList(Robolectric.buildActivity(Main2Activity.class).setup().get());
        // more_info on channel 21's row opens a dialog showing its programme's description.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.more_info).performClick();
        // The dialog is looked up inside the wait because it may not exist yet; the null checks
        // keep the condition false until it does.
        Waits.until("description dialog", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
            return message != null && dialog.isShowing() && "Desenhos o dia todo.".equals(message.getText().toString());
        });
    }

    @Test
    public void searchByNameProgrammeAndNumber() {
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        RecyclerView list = channelList(activity);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();

        // The default search matches channel names regardless of letter case: "esporte" finds
        // "Esporte Mais".
        search.setQuery("esporte", true);
        Waits.until("name search", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("39 - Esporte Mais", text(list, 0, R.id.canal));

        // An empty query, set without submitting, restores all five channels.
        search.setQuery("", false);
        Waits.until("full list again", () -> list.getAdapter().getItemCount() == 5);

        // The programa item switches the search to programme titles; "cinema" matches only channel
        // 12's programme.
        toolbar.getMenu().performIdentifierAction(R.id.programa, 0);
        search.setQuery("cinema", true);
        Waits.until("programme search", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("12 - Aventura Filmes", text(list, 0, R.id.canal));

        // The numero item switches the search to channel numbers; text that is not a number is
        // rejected with a toast and no search is run.
        toolbar.getMenu().performIdentifierAction(R.id.numero, 0);
        search.setQuery("21", true);
        Waits.until("number search", () -> "21 - Bichos e Cia".equals(text(list, 0, R.id.canal)));
        assertEquals(1, list.getAdapter().getItemCount());
        search.setQuery("vinte", true);
        Waits.until("bad number toast", () -> "Insira um formato de número válido".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sortTogglesBetweenNameAndNumberOrder() {
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        RecyclerView list = channelList(activity);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);

        // Each press of ordenacao toggles the order: the first gives name order and the second
        // gives number order again.
        toolbar.getMenu().performIdentifierAction(R.id.ordenacao, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("12 - Aventura Filmes", "21 - Bichos e Cia", "5 - Canal Notícias", "39 - Esporte Mais", "8 - Zeta Vendas"), rows(list));
        toolbar.getMenu().performIdentifierAction(R.id.ordenacao, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("5 - Canal Notícias", "8 - Zeta Vendas", "12 - Aventura Filmes", "21 - Bichos e Cia", "39 - Esporte Mais"), rows(list));
        // Channel 8 has no programme, so its info reads "Sem informação" and its progress bar is
        // GONE rather than just empty.
        assertEquals("Sem informação", text(list, 1, R.id.informacao));
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.progresso).getVisibility());
    }

    @Test
    public void withNoOperatorSortAndSearchLeaveTheListEmpty() {
        // With no operator the fragment shows nothing, and sort and search must leave it empty
        // rather than fail.
        App.getInstance().saveOperadora(0);
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        Waits.pickInDrawer(activity, R.id.nav_channel);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.ordenacao, 0);
        toolbar.getMenu().performIdentifierAction(R.id.ordenacao, 0);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("esporte", true);
        // The search shows a dialog while it runs, so the dialog closing marks the search as done.
        Waits.until("search done", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void pullToRefreshReloadsTheList() throws Exception {
        // The API is down at start, so the first load ends in an error toast with no rows.
        webApi.close();
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        Waits.pickInDrawer(activity, R.id.nav_channel);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        Waits.until("error toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(0, list.getAdapter().getItemCount());

        // A new WebApi on the same port lets the refresh succeed.
        webApi = new WebApi(port());
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        long down = SystemClock.uptimeMillis();
        // A press near the top, a drag down to 400 px in 30 px steps and a release form the pull
        // that SwipeRefreshLayout reacts to; Waits.frames then runs before the reload is checked.
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 400; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, 100, 400, 0));
        Waits.frames(swipe);
        // Requires both the five rows and a stopped refresh indicator, so the indicator must be
        // cleared once the load finishes.
        Waits.until("list reloaded", () -> list.getAdapter().getItemCount() == 5 && !swipe.isRefreshing());
    }

    @Test
    public void fastScrollerTitlesTheChannelAtItsPosition() {
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        channelList(activity);
        View scroller = activity.findViewById(R.id.fast_scroller);
        View indicator = activity.findViewById(R.id.fast_scroller_section_title_indicator);
        TextView title = indicator.findViewById(xyz.danoz.recyclerviewfastscroller.R.id.section_indicator_text);
        long down = SystemClock.uptimeMillis();
        // Touching the top of the scroller titles channel 5; touching at the scroller's full
        // height, this test expects 8.
        scroller.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 3, 0, 0));
        assertEquals("5", title.getText().toString());
        scroller.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, 3, scroller.getHeight(), 0));
        assertEquals("8", title.getText().toString());
    }

    @Test
    public void rowTouchHelperCallsBackWithTheAdapterPosition() {
        // A plain Activity hosts a bare RecyclerView, so OnClickListenerRecyclerView is tested
        // apart from the guide screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        CanalAdapter adapter = new CanalAdapter(activity);
        List<Canal> canais = new ArrayList<>();
        for (int numero = 1; numero <= 3; numero++) {
            Canal canal = new Canal();
            canal.numero = numero;
            canal.canal = "Canal " + numero;
            canais.add(canal);
        }
        adapter.setCanais(canais);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Idling runs the layout so that view holders exist before touch coordinates are taken
        // from them.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> calls = new ArrayList<>();
        list.addOnItemTouchListener(new OnClickListenerRecyclerView(activity, list, new CanalFragment.RecyclerViewOnClickListener() {
            @Override
            public void onClick(View v, int position) {
                calls.add("click " + position);
            }

            @Override
            public void onLongClick(View view, int position) {
                calls.add("long " + position);
            }
        }));
        // A 50 ms hold counts as a tap and a 1000 ms hold as a long press; each callback must
        // receive the adapter position of the row touched.
        touch(list, 1, 50);
        touch(list, 2, 1000);
        assertEquals(List.of("click 1", "long 2"), calls);
    }

    /**
     * Presses the centre of a row, moves the main looper clock forward by heldMillis so a
     * long-press timeout can fire, then releases at the same point; the final idle delivers any
     * click that was posted.
     */
    private static void touch(RecyclerView list, int position, long heldMillis) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(heldMillis));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the channel list from the drawer and waits for its rows. */
    private static RecyclerView channelList(Main2Activity activity) {
        Waits.pickInDrawer(activity, R.id.nav_channel);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Five is operator 1's channel count, so callers need the WebApi up and operator 1 saved.
        Waits.until("channels listed", () -> list.getAdapter().getItemCount() == 5);
        return list;
    }

    private static String text(RecyclerView list, int position, int view) {
        // Fails with a NullPointerException if the row at that position is not laid out.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(view)).getText().toString();
    }

    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(text(list, i, R.id.canal));
        }
        return rows;
    }
}
