/*
 * Stand-in for a ShareSDK platform: share() logs the post under the tag "ShareSDK" instead of
 * sending it, logs the account in, and answers the listener; an empty text or an image path that
 * names no file is answered with onError.
 */
package cn.sharesdk.framework;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

public class Platform {
    public static final int ACTION_SHARE = 9;

    private final String name;
    private boolean loggedIn;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public boolean isValid() {
        return loggedIn;
    }

    public void removeAccount() {
        loggedIn = false;
        Log.i("ShareSDK", name + " logged out");
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        if (TextUtils.isEmpty(params.text)) {
            listener.onError(this, ACTION_SHARE, new IllegalArgumentException("empty text"));
            return;
        }
        if (params.imagePath != null && !new File(params.imagePath).isFile()) {
            listener.onError(this, ACTION_SHARE, new IllegalArgumentException("no image " + params.imagePath));
            return;
        }
        loggedIn = true;
        Log.i("ShareSDK", name + " posts: " + params.text + (params.imagePath == null ? "" : " [" + params.imagePath + "]"));
        listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
    }

    public static class ShareParams {
        public String text;
        public String imagePath;
        public int shareType;
    }
}
