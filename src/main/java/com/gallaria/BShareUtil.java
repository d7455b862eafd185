/*
 * Shares text, and for four of the five platforms a local image, through ShareSDK, then reports
 * the outcome to a registered callback. One process-wide instance holds the Activity, the chosen
 * platform number and the scene type, so setContext and setShareCallBack must be called before
 * shareButtonSelected. That entry point checks connectivity first. It then either shares straight
 * to WechatMoments (platform 5) or opens an editable confirmation dialog whose buttons call
 * shareContent. ShareSDK reports back through the PlatformActionListener methods, which map
 * cancel, success and error to codes 0, 1 and 2.
 */
package com.gallaria;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lanvovex.cornrider.R;
import com.lanvovex.util.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BShareUtil implements PlatformActionListener {
    /**
     * Set to true by each of the three dialog buttons when pressed.
     */
    public static boolean isShare = false;
    private static BShareUtil instance;
    private Activity context;
    /**
     * Platform code: 1 TencentWeibo, 2 SinaWeibo, 3 Facebook, 4 Twitter, 5 WechatMoments, the same
     * mapping used by getPlatformName and shareContent.
     */
    private int curPlatform;
    private IshareCallBack ishareCallBack;
    /**
     * A value of 3 selects the shop-show image in both the dialog preview and the share
     * parameters; any other value uses share_local.png.
     */
    private int mSceneType;
    public Dialog shareDialog;
    private EditText shareContent;
    private TextView platformName;
    private ImageView shareImageView;

    private BShareUtil() {
    }

    /**
     * Creates the single instance lazily on the first call and returns that same instance
     * afterwards.
     */
    public static BShareUtil getInstance() {
        if (instance == null) {
            instance = new BShareUtil();
        }
        return instance;
    }

    public Activity getContext() {
        return this.context;
    }

    /**
     * Stores the Activity that is later used for UI-thread posting, dialogs, toasts and package
     * queries, and initialises ShareSDK with it.
     */
    public void setContext(Activity context) {
        this.context = context;
        ShareSDK.initSDK(context);
    }

    /**
     * Always returns 1 whichever branch runs; the real outcome arrives later through the callback.
     * Toasts are posted with runOnUiThread, so callers need not be on the UI thread.
     */
    public int shareButtonSelected(final String shareTextContent, int buttonType, int sceneType) {
        curPlatform = buttonType;
        mSceneType = sceneType;
        if (NetUtil.checkNetworkInfo(this.context)) {
            // WeChat shares skip the edit dialog and send the text unchanged, but only when the
            // client is detected.
            if (curPlatform == 5) {
                if (isWeiXinInstalled(context)) {
                    shareContent(shareTextContent);
                } else {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "手机没有安装微信客户端", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else {
                showShareEditView(shareTextContent, sceneType);
            }
        } else {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "无法连接网络，请检查网络状态！", Toast.LENGTH_SHORT).show();

                }
            });
        }
        return 1;
    }

    /**
     * Builds and shows a new dialog on the UI thread each time, rebinding the shareContent,
     * platformName and shareImageView fields to that dialog's views.
     */
    private void showShareEditView(final String shareTextContent, final int sceneType) {
        this.context.runOnUiThread(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                shareDialog = null;
                if (shareDialog == null) {
                    View shareDialogView = context.getLayoutInflater().inflate(R.layout.weibo_post_1, null);
                    shareDialog = new Dialog(context, R.style.share_dialog);
                    shareDialog.setContentView(shareDialogView);
                    shareDialog.setCanceledOnTouchOutside(false);

                    shareContent = shareDialog.findViewById(R.id.shareContent);
                    platformName = shareDialog.findViewById(R.id.platformName);
                    shareImageView = shareDialog.findViewById(R.id.share_imageView);
                    // For scene 3, copies the image from the app's files directory to the sdcard
                    // path that shareContent later uploads, then reloads that copy for the
                    // preview.
                    if (sceneType == 3) {
                        Bitmap bd = getBitmapFromLocal("sdcard/Android/data/com.lanvovex.cornrider/files/shareShopShow.png");
                        FileUtil.saveMyBitmap("sdcard/lanvovex/cornrider/shareShopShow.png", bd, null, false);
                        Bitmap b = getBitmapFromLocal("sdcard/lanvovex/cornrider/shareShopShow.png");
                        shareImageView.setBackground(new BitmapDrawable(b));
                    }


                    // Cancel notifies the callback's cancel method and closes the dialog without
                    // sharing.
                    shareDialog.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isShare = true;
                            ishareCallBack.cancel();
                            shareDialog.dismiss();
                        }
                    });
                    // Shares the text as edited in the dialog, not the original argument.
                    shareDialog.findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isShare = true;
                            shareDialog.cancel();
                            shareContent(shareContent.getText().toString());
                        }
                    });

                    // Removes any stored authorization for the current platform so ShareSDK asks
                    // for a login again, then shares the edited text.
                    shareDialog.findViewById(R.id.change_account_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isShare = true;
                            Platform plat = ShareSDK.getPlatform(context, getPlatformName(curPlatform));
                            if (plat.isValid()) {
                                plat.removeAccount();
                            }
                            shareDialog.cancel();
                            shareContent(shareContent.getText().toString());

                        }
                    });
                }

                String sharePlatform = "";
                // Picks the dialog title by platform code; an unmapped code leaves the title
                // empty.
                switch (curPlatform) {
                    case 1:
                        sharePlatform = context.getString(R.string.share_dialog_title_tencent);
                        break;
                    case 2:
                        sharePlatform = context.getString(R.string.share_dialog_title_sina);
                        break;
                    case 3:
                        sharePlatform = context.getString(R.string.share_dialog_title_facebook);
                        break;
                    case 4:
                        sharePlatform = context.getString(R.string.share_dialog_title_twitter);
                        break;
                    case 5:
                        sharePlatform = context.getString(R.string.share_dialog_title_weixin);
                        break;

                }
                platformName.setText(sharePlatform);
                shareContent.setText(shareTextContent);
                // Interprets the text as HTML, so for example "<b>Hi</b>" appears as a bold "Hi".
                shareContent.setText(android.text.Html.fromHtml(shareTextContent));
                shareDialog.show();
            }
        });
    }

    /**
     * Maps a platform code to the name ShareSDK.getPlatform expects, for example 2 gives
     * "SinaWeibo"; any code outside 1 to 5 gives "".
     */
    public String getPlatformName(int curPlatform) {
        if (curPlatform == 1) {
            return "TencentWeibo";
        } else if (curPlatform == 2) {
            return "SinaWeibo";
        } else if (curPlatform == 3) {
            return "Facebook";
        } else if (curPlatform == 4) {
            return "Twitter";
        } else if (curPlatform == 5) {
            return "WechatMoments";
        } else {
            return "";
        }
    }

    /**
     * Returns null when the file does not exist or decoding throws; BitmapFactory.decodeFile also
     * returns null for data it cannot decode.
     */
    public static Bitmap getBitmapFromLocal(String filePath) {
        try {
            File f = new File(filePath);
            System.out.println("%%%%%%%%%%%%%==" + !f.exists());
            if (!f.exists()) {
                return null;
            } else {
                return BitmapFactory.decodeFile(filePath);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the ShareParams type that matches curPlatform and starts an asynchronous share. A
     * code outside 1 to 5 does nothing, so no listener callback follows.
     */
    private void shareContent(String shareTextContent) {
        if (curPlatform == 1) {
            TencentWeibo.ShareParams tencentParams = new TencentWeibo.ShareParams();
            tencentParams.text = shareTextContent;
            // Scene 3 uploads the shop-show copy written by showShareEditView; every other scene
            // uses the default share image path.
            if (mSceneType == 3) {
                tencentParams.imagePath = "sdcard/lanvovex/cornrider/shareShopShow.png";
            } else {
                tencentParams.imagePath = "sdcard/lanvovex/cornrider/share_local.png";
            }
            Platform tencentPlatform = ShareSDK.getPlatform(context, "TencentWeibo");
            // Registering this object routes the result to onCancel, onComplete or onError below.
            tencentPlatform.setPlatformActionListener(this);
            tencentPlatform.share(tencentParams);
        } else if (curPlatform == 2) {
            SinaWeibo.ShareParams sinaParams = new SinaWeibo.ShareParams();
            sinaParams.text = shareTextContent;
            if (mSceneType == 3) {
                sinaParams.imagePath = "sdcard/lanvovex/cornrider/shareShopShow.png";
            } else {
                sinaParams.imagePath = "sdcard/lanvovex/cornrider/share_local.png";
            }
            Platform sinaPlatform = ShareSDK.getPlatform(context, "SinaWeibo");
            sinaPlatform.setPlatformActionListener(this);
            sinaPlatform.share(sinaParams);
        } else if (curPlatform == 3) {
            Facebook.ShareParams facebookParams = new Facebook.ShareParams();
            facebookParams.text = shareTextContent;
            if (mSceneType == 3) {
                facebookParams.imagePath = "sdcard/lanvovex/cornrider/shareShopShow.png";
            } else {
                facebookParams.imagePath = "sdcard/lanvovex/cornrider/share_local.png";
            }
            Platform facebookPlatform = ShareSDK.getPlatform(context, "Facebook");
            facebookPlatform.setPlatformActionListener(this);
            facebookPlatform.share(facebookParams);
        } else if (curPlatform == 4) {
            System.out.println("shareTextContent===" + shareTextContent);
            Twitter.ShareParams twitterParams = new Twitter.ShareParams();
            twitterParams.text = shareTextContent;
            if (mSceneType == 3) {
                twitterParams.imagePath = "sdcard/lanvovex/cornrider/shareShopShow.png";
            } else {
                twitterParams.imagePath = "sdcard/lanvovex/cornrider/share_local.png";
            }
            Platform twitterPlatform = ShareSDK.getPlatform(context, "Twitter");
            twitterPlatform.setPlatformActionListener(this);
            twitterPlatform.share(twitterParams);
        } else if (curPlatform == 5) {
            // Unlike platforms 1 to 4, no image path is set here.
            final WechatMoments.ShareParams wechatParams = new WechatMoments.ShareParams();
            wechatParams.text = shareTextContent;
            wechatParams.shareType = 1;
            System.out.println("@@@@@@@@@@@@@@@@@");

            Platform wechatPlatform = ShareSDK.getPlatform(context, "WechatMoments");
            wechatPlatform.setPlatformActionListener(this);
            wechatPlatform.share(wechatParams);
        }
    }

    /**
     * Shows a centred toast whose only view is the share-fail image; setView replaces the default
     * text view.
     */
    public void ShowToast(String str) {
        Toast toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
        ImageView view = new ImageView(context);
        view.setBackgroundResource(R.drawable.share_fail_tip);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Looks for any activity that can handle ACTION_SEND with any MIME type and belongs to the
     * package com.tencent.mm. It stops at the first match and returns false when no match is
     * found.
     */
    public static boolean isWeiXinInstalled(Activity activity) {
        boolean installed = false;
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(intent, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                ActivityInfo activityInfo = info.activityInfo;
                if (activityInfo.packageName.equals("com.tencent.mm")) {
                    installed = true;
                    break;
                }
            }
        }
        return installed;
    }

    /**
     * Result code 0 means the user cancelled on the platform side.
     */
    @Override
    public void onCancel(Platform platform, int action) {
        ishareCallBack.shareCallBack(0);
        System.out.println("取消分享...........");

    }

    /**
     * Result code 1 means the share succeeded.
     */
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        ishareCallBack.shareCallBack(1);
        System.out.println("分享成功...........");
    }

    /**
     * Result code 2 means the share failed; the Throwable is only printed.
     */
    @Override
    public void onError(Platform platform, int action, Throwable error) {
        ishareCallBack.shareCallBack(2);
        System.out.println("分享失败..........." + error);
    }

    public void setShareCallBack(IshareCallBack ishareCallBack) {
        this.ishareCallBack = ishareCallBack;
    }

    /**
     * Receives share results as 0, 1 or 2, and cancel when the user closes the edit dialog.
     */
    public interface IshareCallBack {
        void shareCallBack(int resultCode);

        void cancel();
    }

}
