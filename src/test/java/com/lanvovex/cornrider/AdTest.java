/*
 * Checks on both Unity activities that "showAdView" lays one full-screen ad over the game's view
 * and that "hideAdView" removes it.
 */
package com.lanvovex.cornrider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.UnityHost;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
    @Test
    public void fullScreenAdShowsOverTheGameAndGoes() throws Exception {
        for (Class<? extends Activity> type : Arrays.asList(UnityPlayerNativeActivity.class, UnityPlayerActivity.class)) {
            Activity activity = Robolectric.buildActivity(type).setup().get();
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            UnityHost host = new UnityHost(activity);
            // Two show calls add only one ad, because showfullscreenAdview returns early while
            // adView is still set.
            host.call("showAdView 0");
            host.call("showAdView 0");
            host.settle();
            // Child 0 is the game's view; the ad, a TextView from FullScreenAd, is child 1.
            assertEquals(2, content.getChildCount());
            assertTrue(content.getChildAt(1) instanceof TextView);

            // onAdviewDismiss removes the view on the UI thread, so the test settles before
            // counting.
            host.call("hideAdView 0");
            host.settle();
            assertEquals(1, content.getChildCount());
        }
    }
}
