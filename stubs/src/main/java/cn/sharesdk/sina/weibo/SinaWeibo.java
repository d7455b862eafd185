/* Stand-in for ShareSDK's SinaWeibo platform: only its share parameters. */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo {
    public static class ShareParams extends Platform.ShareParams {
    }
}
