package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad SDK's banner view (no registry serves the SDK): a plain grey strip that
 * shows that an ad was asked for. It loads and shows no ad.
 */
public class AdView extends TextView {

    /**
     * Ad size and ad unit attributes are ignored here; the SDK's AdView reads them from attrs.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void loadAd(AdRequest adRequest) {
        setText("Anúncio");
    }
}
