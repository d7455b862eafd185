/* Stand-in for ShareSDK's Facebook platform: only its share parameters. */
package cn.sharesdk.facebook;

import cn.sharesdk.framework.Platform;

public class Facebook {
    public static class ShareParams extends Platform.ShareParams {
    }
}
