/*
 * Stand-in for Unity's player (the engine is not rebuilt here): a plain view takes the place of
 * the game's surface, and each call that reaches Unity is logged under the tag "Unity".
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

public class UnityPlayer {
    public static final String TAG = "Unity";

    private final View view;

    public UnityPlayer(Activity activity) {
        view = new View(activity);
        view.setBackgroundColor(0xFF2E7D32);
        view.setFocusable(true);
    }

    public Bundle getSettings() {
        return new Bundle();
    }

    public void init(int glesMode, boolean trueColor) {
        Log.i(TAG, "init " + glesMode);
    }

    public View getView() {
        return view;
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void quit() {
        Log.i(TAG, "quit");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.i(TAG, "configurationChanged");
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "windowFocusChanged " + hasFocus);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return view.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return view.onKeyUp(keyCode, event);
    }

    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
        return view.onKeyMultiple(keyCode, count, event);
    }

    /**
     * Nothing reaches a game object in this stub, unlike Unity, which calls the named method on
     * the named GameObject; tests read this log line instead.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + " " + message);
    }
}
