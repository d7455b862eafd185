/*
 * Stand-in for the ad network, which is not rebuilt here: its full-screen ad is a plain
 * placeholder view that shows the word "AD" and takes the touches meant for the game.
 */
package com.adnetwork;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class FullScreenAd {
    public static View getAdView(Context context) {
        TextView ad = new TextView(context);
        ad.setText("AD");
        ad.setTextColor(Color.WHITE);
        ad.setTextSize(48);
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(0xFF1565C0);
        ad.setClickable(true);
        return ad;
    }
}
