package com.lanvovex.cornrider;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.adnetwork.FullScreenAd;

/**
 * Puts the ad network's full-screen ad over the game and takes it away again.
 */
public class LanvovexAdviewManager {
    /**
     * One instance serves every activity, so setContext must be called again whenever a new
     * activity takes over. Both the show and dismiss methods use context without a null check.
     */
    private static LanvovexAdviewManager instance;
    private Activity context;
    private View adView;

    public static LanvovexAdviewManager GetInstance() {
        if (instance == null) {
            instance = new LanvovexAdviewManager();
        }
        return instance;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    // Called on the UI thread; shows the ad once while it is up.
    public void showfullscreenAdview() {
        // A second show while the ad is up returns here, so only one ad view is ever added.
        if (adView != null) {
            return;
        }
        adView = FullScreenAd.getAdView(context);
        context.addContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    // Called from Unity's thread; removes the ad on the UI thread.
    public void onAdviewDismiss() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dismiss with no ad up, or a repeated dismiss, does nothing.
                if (adView != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                    // Clearing the field is what lets the next showfullscreenAdview add a new ad.
                    adView = null;
                }
            }
        });
    }
}
