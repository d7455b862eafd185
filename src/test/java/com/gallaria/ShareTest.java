/*
 * Robolectric tests of the share dialog that Unity opens with a line such as "showShareView 1 1
 * 120": the first number picks the platform, the second the scene, and the third is a count that
 * score texts show. Each test drives an activity through UnityHost and clicks dialog buttons by
 * name. It then checks three things: the latest dialog and toast, the last line that
 * Platform.share logs under the tag "ShareSDK", and the messages sent back to Unity.
 */
package com.gallaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvovex.cornrider.R;
import com.lanvovex.cornrider.UnityPlayerActivity;
import com.lanvovex.cornrider.UnityPlayerNativeActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.UnityHost;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private Activity activity;
    private UnityHost host;

    /**
     * Builds a fresh, fully started activity of the given type, then drains what Unity received
     * during start, so later asserts see only the messages the test causes.
     */
    private void start(Class<? extends Activity> type) {
        activity = Robolectric.buildActivity(type).setup().get();
        host = new UnityHost(activity);
        host.unityReceived();
    }

    /**
     * Settling after each call lets the work the line started finish before the test reads
     * dialogs, toasts or logs.
     */
    private void run(String line) throws Exception {
        host.call(line);
        host.settle();
    }

    /**
     * Reads a text view from the most recently created dialog, so it must come after the
     * showShareView that opened that dialog.
     */
    private String text(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Platform.share logs each post as "<name> posts: <text>", plus " [<imagePath>]" when an image
     * is set. This returns the newest line under that tag, which can also be a logout line, or
     * null when there is none.
     */
    private String lastPost() {
        List<ShadowLog.LogItem> posts = ShadowLog.getLogsForTag("ShareSDK");
        return posts.isEmpty() ? null : posts.get(posts.size() - 1).msg;
    }

    @Test
    public void sharesTheResultFromEachActivity() throws Exception {
        // The same script runs against both Unity activities, and start() drains Unity's messages
        // at the top of each round.
        for (Class<? extends Activity> type : Arrays.asList(UnityPlayerNativeActivity.class, UnityPlayerActivity.class)) {
            start(type);
            run("showShareView 1 1 120");
            assertEquals("Facebook", text(R.id.platformName));
            String content = text(R.id.shareContent);
            assertTrue(content, content.startsWith(activity.getString(R.string.share_pay_en).trim()));
            run("click shareBtn");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // The post begins with the dialog text read before the click, so what the dialog
            // showed is what gets shared.
            assertTrue(lastPost(), lastPost().startsWith("Facebook posts: " + content));
            // Exactly one message reaches Unity after this successful share.
            assertEquals(Collections.singletonList("GetCornCamera.ShareSuccess 1"), host.unityReceived());
        }
    }

    @Test
    public void dialogButtonsAndResults() throws Exception {
        start(UnityPlayerNativeActivity.class);
        // Score scene to Twitter: the score in the text, a success toast.
        run("showShareView 2 2 350");
        assertEquals("Twitter", text(R.id.platformName));
        assertTrue(text(R.id.shareContent).contains("350"));
        run("click shareBtn");
        assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());

        // Change account logs the account out, then posts.
        run("showShareView 2 2 350");
        // Changing account calls removeAccount before sharing, so the logout line is second to
        // last in the ShareSDK log and the post is last.
        run("click change_account_btn");
        assertEquals("Twitter logged out", ShadowLog.getLogsForTag("ShareSDK").get(ShadowLog.getLogsForTag("ShareSDK").size() - 2).msg);
        assertTrue(lastPost().startsWith("Twitter posts: "));

        // An emptied text fails: the failure toast.
        run("showShareView 3 2 10");
        // Platform 3 shows its own display name, and in the score scene it uses the Chinese score
        // text with %d replaced by 10.
        assertEquals("新浪微博", text(R.id.platformName));
        assertTrue(text(R.id.shareContent).startsWith(activity.getString(R.string.share_score_zh).replace("%d", "10")));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.shareContent)).setText("");
        // Platform.share answers onError on empty text, and the activity turns that into the
        // failure toast.
        run("click shareBtn");
        assertEquals("分享失败!", ShadowToast.getTextOfLatestToast());

        // Cancel closes the dialog and posts nothing.
        String posted = lastPost();
        run("showShareView 4 1 0");
        assertEquals("腾讯微博", text(R.id.platformName));
        run("click cancelBtn");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Cancel posts nothing, so the newest ShareSDK line is still the one saved before, and
        // Unity gets no message.
        assertEquals(posted, lastPost());
        assertTrue(host.unityReceived().isEmpty());
    }

    @Test
    public void shopSceneSharesTheShopImage() throws Exception {
        start(UnityPlayerActivity.class);
        // The test places a copy of the share image written at start in the app's external files
        // folder, and deletes any copy in the share folder. The copy reappearing there afterwards
        // proves that showShareView copied it over.
        Path shop = Paths.get("sdcard/Android/data/com.lanvovex.cornrider/files/shareShopShow.png");
        Files.createDirectories(shop.getParent());
        Files.copy(Paths.get("sdcard/lanvovex/cornrider/share_local.png"), shop, StandardCopyOption.REPLACE_EXISTING);
        new File("sdcard/lanvovex/cornrider/shareShopShow.png").delete();

        run("showShareView 3 3 0");
        assertTrue(new File("sdcard/lanvovex/cornrider/shareShopShow.png").isFile());
        // A non-null background shows that the dialog loaded the shop image into its image view.
        assertTrue(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.share_imageView)).getBackground() != null);
        run("click shareBtn");
        // The post carries the copied file's path, and Unity gets AwardCorns.ShowTime instead of a
        // ShareSuccess message.
        assertTrue(lastPost(), lastPost().endsWith("[sdcard/lanvovex/cornrider/shareShopShow.png]"));
        assertEquals(Collections.singletonList("AwardCorns.ShowTime "), host.unityReceived());
    }

    @Test
    public void weChatAndNetworkRules() throws Exception {
        start(UnityPlayerActivity.class);
        // Counting the shown dialogs first lets the test prove that later shares opened none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        run("showShareView 5 2 120");
        // With no app answering as com.tencent.mm, platform 5 stops at a toast.
        assertEquals("手机没有安装微信客户端", ShadowToast.getTextOfLatestToast());

        ResolveInfo weChat = new ResolveInfo();
        weChat.activityInfo = new ActivityInfo();
        weChat.activityInfo.packageName = "com.tencent.mm";
        // Registering a resolver for ACTION_SEND of any type in package com.tencent.mm makes the
        // activity treat WeChat as installed.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), weChat);
        run("showShareView 5 2 120");
        // With WeChat present, platform 5 posts straight away as WechatMoments with the Chinese
        // score text, and opens no dialog.
        assertTrue(lastPost(), lastPost().startsWith("WechatMoments posts: " + activity.getString(R.string.share_score_zh).replace("%d", "120")));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, even platform 1 stops at a toast before any dialog is
        // opened.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        run("showShareView 1 1 120");
        assertEquals("无法连接网络，请检查网络状态！", ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void nativeActivityIgnoresTapsWhileAShareIsPending() throws Exception {
        start(UnityPlayerNativeActivity.class);
        run("showShareView 1 2 5");
        Dialog first = ShadowDialog.getLatestDialog();
        // While the first dialog is pending, further showShareView lines are ignored, so the
        // latest dialog is still the first one.
        run("showShareView 2 2 5");
        run("showShareView 2 2 5");
        assertEquals(first, ShadowDialog.getLatestDialog());

        // Clicking share ends the pending share, after which a new request opens a Twitter dialog
        // again.
        run("click shareBtn");
        run("showShareView 2 2 5");
        assertEquals("Twitter", text(R.id.platformName));
    }
}
