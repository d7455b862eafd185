/* Stand-in for ShareSDK's Twitter platform: only its share parameters. */
package cn.sharesdk.twitter;

import cn.sharesdk.framework.Platform;

public class Twitter {
    public static class ShareParams extends Platform.ShareParams {
    }
}
