/*
 * Stand-in for ShareSDK, a social sign-in and posting service that is not rebuilt here: it hands
 * out the five platforms that the game shares to, which post nowhere (see Platform).
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareSDK {
    private static final List<String> NAMES = Arrays.asList("TencentWeibo", "SinaWeibo", "Facebook",
            "Twitter", "WechatMoments");
    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

    public static void initSDK(Context context) {
    }

    public static synchronized Platform getPlatform(Context context, String name) {
        if (!NAMES.contains(name)) {
            return null;
        }
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }
}
