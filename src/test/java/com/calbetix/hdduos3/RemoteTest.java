/*
 * Robolectric tests of the remote control against a Receiver that opens before each test on port
 * 23, with matching credentials saved into App; whether a session opens depends only on
 * auto-connect or the connect button. The tests drive Main2Activity's remote and the single-screen
 * MainActivity through their button ids. They check the Receiver's open session count, channel and
 * power state, and the toasts the screens show. connectedRemote and press are the shared steps.
 * Effects reach the Receiver after the click returns, so the tests wait on them with Waits.until.
 */
package com.calbetix.hdduos3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.calbetix.hdduos3.activity.Main2Activity;
import com.calbetix.hdduos3.application.App;
import com.calbetix.hdduos3.business.Actions;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Receiver;

/** The remote against the receiver stand-in, on port 23 as the app's code fixes it. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {
    private Receiver receiver;

    @Before
    public void startReceiver() throws Exception {
        receiver = new Receiver("admin", "segredo", 23);
        App app = App.getInstance();
        app.saveIp("127.0.0.1");
        app.saveUser("admin");
        app.savePassword("segredo");
    }

    @After
    public void stopReceiver() throws Exception {
        receiver.close();
    }

    @Test
    public void connectsOnStartWhenAutoConnectIsOn() {
        App.getInstance().saveAutoConectar(true);
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();

        // One session on the Receiver means the login succeeded.
        Waits.until("logged in", () -> receiver.getSessions() == 1);
        // A hidden connect button is the UI's sign of being connected.
        Waits.until("connect button hidden", () -> activity.findViewById(R.id.btnConnect).getVisibility() == View.GONE);
    }

    @Test
    public void connectButtonConnectsOrSaysWhatIsWrong() throws Exception {
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        View connect = activity.findViewById(R.id.btnConnect);
        assertEquals(View.VISIBLE, connect.getVisibility());
        assertEquals(0, receiver.getSessions());

        // An empty password counts as unconfigured, and the toast appears at once, without any
        // wait.
        App.getInstance().savePassword("");
        connect.performClick();
        assertEquals("É necessário realizar a configuração", ShadowToast.getTextOfLatestToast());

        App.getInstance().savePassword("segredo");
        // With the receiver closed, the connection attempt ends in the error toast.
        receiver.close();
        connect.performClick();
        Waits.until("error toast", () -> "Erro ao sincronizar com aparelho, reveja as configurações".equals(ShadowToast.getTextOfLatestToast()));

        // Reopening on the same port lets the same button succeed.
        receiver = new Receiver("admin", "segredo", 23);
        connect.performClick();
        Waits.until("logged in", () -> receiver.getSessions() == 1);
        Waits.until("connect button hidden", () -> connect.getVisibility() == View.GONE);
    }

    @Test
    public void keypadBuildsTheChannelAndOkTunesIt() {
        Activity activity = connectedRemote(Main2Activity.class);
        TextView text = activity.findViewById(R.id.textChannel);
        // Digits append to textChannel and btn_sust adds "#", giving "12#". Since the receiver
        // ends on 40, btn_clear must empty the text before 4, 0 and OK.
        press(activity, R.id.btn_1, R.id.btn_2, R.id.btn_sust);
        assertEquals("12#", text.getText().toString());
        press(activity, R.id.btn_clear, R.id.btn_4, R.id.btn_0, R.id.btnOk);

        Waits.until("receiver on channel 40", () -> receiver.getChannel() == 40);
        // After OK the keypad text is cleared for the next number.
        Waits.until("keypad cleared", () -> text.getText().length() == 0);
    }

    @Test
    public void powerTogglesTheReceiver() {
        Activity activity = connectedRemote(Main2Activity.class);
        press(activity, R.id.btn_power);
        Waits.until("receiver off", () -> !receiver.isPowerOn());
        press(activity, R.id.btn_power);
        Waits.until("receiver on", receiver::isPowerOn);
    }

    @Test
    public void channelUpAndDownStepTheReceiverAndToastTheChannel() {
        Activity activity = connectedRemote(Main2Activity.class);
        press(activity, R.id.btnUp);
        // Up from the receiver's starting channel 1 gives 2, which the toast and the Receiver must
        // both report.
        Waits.until("toast canal: 2", () -> "canal: 2".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, receiver.getChannel());
        press(activity, R.id.btnDown);
        Waits.until("toast canal: 1", () -> "canal: 1".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, receiver.getChannel());
    }

    @Test
    public void infoToastsTheReceiversChannel() {
        Activity activity = connectedRemote(Main2Activity.class);
        press(activity, R.id.btn_7, R.id.btnOk);
        Waits.until("receiver on channel 7", () -> receiver.getChannel() == 7);
        press(activity, R.id.info);
        Waits.until("toast 7", () -> "7".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void afterARefusedLoginReadsStopAtTheStreamsEnd() throws Exception {
        // A wrong password with auto-connect makes the login fail on start.
        App.getInstance().savePassword("errada");
        App.getInstance().saveAutoConectar(true);
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        Waits.until("login answered", () -> !ShadowDialog.getLatestDialog().isShowing());
        // the receiver has closed the session: the wait for the prompt ends, and info still answers
        FutureTask<Boolean> prompt = new FutureTask<>(() -> Actions.read(">", activity.getInputStream()));
        new Thread(prompt).start();
        assertFalse(prompt.get(5, TimeUnit.SECONDS));
        // Counts toasts instead of reading their text, since only a new toast after info is
        // required.
        int toasts = ShadowToast.shownToastCount();
        press(activity, R.id.info);
        Waits.until("info toast", () -> ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void backFromTheRemoteToTheChannelListKeepsInfoAndReconnecting() {
        App.getInstance().saveAutoConectar(true);
        ActivityController<Main2Activity> controller = Robolectric.buildActivity(Main2Activity.class).setup();
        Main2Activity activity = controller.get();
        Waits.until("logged in", () -> receiver.getSessions() == 1);
        // Switching to the channel list and back replaces the fragment twice, and info and back
        // must still work afterwards.
        Waits.pickInDrawer(activity, R.id.nav_channel);
        Waits.pickInDrawer(activity, R.id.nav_remote);
        press(activity, R.id.info);
        activity.onBackPressed();
        // Info reports the receiver's channel, 1 here, even though back was pressed before the
        // toast arrived.
        Waits.until("toast 1", () -> "1".equals(ShadowToast.getTextOfLatestToast()));

        // as on the way back from the settings screen, with the channel list shown
        controller.pause().stop().restart().resume();
        // The session count falls to 0 when a screen stops, so 1 here means the restart opened a
        // new session, and the loading dialog must be closed as well.
        Waits.until("connected again", () -> receiver.getSessions() == 1 && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutConnectionChannelAndInfoSaySo() throws Exception {
        // The receiver is closed before start and auto-connect is off. The channel keys report no
        // connection through a toast that comes later, while info's different message is shown at
        // once.
        receiver.close();
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        press(activity, R.id.btnUp);
        Waits.until("no connection toast", () -> "Sem conexão com aparelho".equals(ShadowToast.getTextOfLatestToast()));
        press(activity, R.id.info);
        assertEquals("Não conectado com hd duo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void singleScreenRemoteConnectsTunesPowersAndSteps() {
        // The single-screen MainActivity uses the same button ids, but its keypad shows the digits
        // without "#". Channel up and down still step after the power key.
        Activity activity = connectedRemote(MainActivity.class);
        press(activity, R.id.btn_3, R.id.btn_5);
        assertEquals("35", ((TextView) activity.findViewById(R.id.textChannel)).getText().toString());
        press(activity, R.id.btnOk);
        Waits.until("receiver on channel 35", () -> receiver.getChannel() == 35);
        press(activity, R.id.btn_power);
        Waits.until("receiver off", () -> !receiver.isPowerOn());
        press(activity, R.id.btnUp);
        Waits.until("toast canal: 36", () -> "canal: 36".equals(ShadowToast.getTextOfLatestToast()));
        press(activity, R.id.btnDown);
        Waits.until("toast canal: 35", () -> "canal: 35".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void stoppingEitherScreenClosesTheSession() {
        // Both screens are checked with one Receiver, so each must log out on stop and bring the
        // count back to 0 before the next screen connects.
        for (Class<? extends Activity> screen : java.util.List.of(Main2Activity.class, MainActivity.class)) {
            App.getInstance().saveAutoConectar(true);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            Waits.until("logged in", () -> receiver.getSessions() == 1);
            controller.pause().stop();
            // The disconnect toast is already shown by the time stop returns.
            assertEquals("Hd Duo Desconectado", ShadowToast.getTextOfLatestToast());
            Waits.until("receiver sees the client leave", () -> receiver.getSessions() == 0);
        }
    }

    /**
     * Turns auto-connect on, then waits for both the Receiver's session and the hidden connect
     * button, so callers can press keys right away.
     */
    private Activity connectedRemote(Class<? extends Activity> screen) {
        App.getInstance().saveAutoConectar(true);
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        Waits.until("logged in", () -> receiver.getSessions() == 1);
        Waits.until("connect button hidden", () -> activity.findViewById(R.id.btnConnect).getVisibility() == View.GONE);
        return activity;
    }

    private static void press(Activity activity, int... buttons) {
        for (int button : buttons) {
            // Asserting first gives a clear failure for an id missing from the screen instead of a
            // NullPointerException.
            assertNotNull(activity.findViewById(button));
            activity.findViewById(button).performClick();
        }
    }
}
