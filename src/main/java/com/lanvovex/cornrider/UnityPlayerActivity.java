/*
 * Hosts the Unity player inside a plain Activity and connects the game to the version, payment, ad
 * and share services. onCreate builds the player view, writes a share image to storage and gives
 * this activity to each service singleton. Lifecycle, focus, configuration and key callbacks are
 * passed on to the player. Public methods start version checks, ads, shares and payments, and
 * their results go back to Unity through UnitySendMessage using fixed object and method names. The
 * static mSceneType is written when a share starts and read when its result arrives.
 */
package com.lanvovex.cornrider;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.gallaria.BShareUtil;
import com.lanvovex.pay.util.PayResult;
import com.lanvovex.pay.util.PayResultCallback;
import com.lanvovex.util.FileUtil;
import com.lanvovex.util.LanvovexIAP;
import com.lanvovex.version.VersionManager;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class UnityPlayerActivity extends Activity
{
	/**
	 * Static, so every instance shares one value. The share callback reads it only when the result
	 * arrives, so a second showShareView call before then changes which reply the first result
	 * triggers.
	 */
	private static int mSceneType;
	private UnityPlayer mUnityPlayer;

	// Setup activity layout
	@Override protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This must come before setContentView below, because window features cannot be requested
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mUnityPlayer = new UnityPlayer(this);
		// A missing key counts as true, so the status bar is hidden unless the player settings say
		// otherwise.
		if (mUnityPlayer.getSettings ().getBoolean ("hide_status_bar", true))
			getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Defaults to 1 when the setting is absent, and is passed to init before the view is taken
		// from the player.
		int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);

		mUnityPlayer.init(glesMode , false);

		View playerView = mUnityPlayer.getView();
		setContentView(playerView);
		playerView.requestFocus();

		saveLocalImageToSD();

		// Each singleton receives this activity here, so the later bridge calls have a context to
		// work with.
		VersionManager.getInstance().setActivity(UnityPlayerActivity.this);

		LanvovexIAP.getInstance().setCurActivity(UnityPlayerActivity.this);

		LanvovexAdviewManager.GetInstance().setContext(UnityPlayerActivity.this);
        BShareUtil.getInstance().setContext(UnityPlayerActivity.this);
	}
	
	// Writes the share image to the SD card when its folder does not exist yet
	public void saveLocalImageToSD() { 
	// Only the parent folder's existence is tested. Once the folder exists the image is never
	// rewritten, even if the file itself is gone.
	String filePathString = "sdcard/lanvovex/cornrider/share_local.png";
	 File file=new File(filePathString);  
     File  parentFile=file.getParentFile();
     if (!parentFile.exists()) {
		 Drawable logoDrawable = UnityPlayerActivity.this.getResources().getDrawable(R.drawable.corenrider);
		 // The cast assumes the resource is a bitmap drawable; any other drawable type throws
		 // ClassCastException here.
		 BitmapDrawable bd = (BitmapDrawable) logoDrawable;
		 Bitmap logoBitmap = bd.getBitmap();
		 FileUtil.saveMyBitmap(filePathString, logoBitmap, null,false);
	}
	}
	
	
      // Quit Unity
      @Override protected void onDestroy ()
      {
		  // Unity is shut down first, then the payment service, and the framework's onDestroy runs
		  // last.
		  mUnityPlayer.quit();
		  LanvovexIAP.getInstance().stopPaypalService();
		  super.onDestroy();
      }

      @Override protected void onPause ()
      {
            super.onPause();
            // The analytics session pause and resume are paired with the player's pause and
            // resume, so both follow the activity's visibility.
            MobclickAgent.onPause(this);
            mUnityPlayer.pause();
      }

      @Override protected void onResume ()
      {
            super.onResume();
            MobclickAgent.onResume(this);
            mUnityPlayer.resume();
      }

      @Override public void onConfigurationChanged (Configuration newConfig)
      {
            super.onConfigurationChanged(newConfig);
            mUnityPlayer.configurationChanged(newConfig);
      }

      @Override public void onWindowFocusChanged (boolean hasFocus)
      {
            super.onWindowFocusChanged(hasFocus);
            mUnityPlayer.windowFocusChanged(hasFocus);
      }

      // Pass key events straight to UnityPlayer
      @Override public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) { return mUnityPlayer.onKeyMultiple(keyCode, count, event); }
      /**
       * The player's return value decides whether the key counts as consumed; the activity's own
       * default handling for these keys is never called.
       */
      @Override public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.onKeyDown(keyCode, event); }
      @Override public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.onKeyUp(keyCode, event); }
      

		public void testVersion(String message){
			// The message argument is not read; the call only starts the version manager's check.
			VersionManager.getInstance().checkupVersion();
		}
		

		public void showAdView(String message) {
			System.out.println("显示广告。。。。。。。。。。。");
			// The ad is shown through runOnUiThread, so callers on other threads can use this
			// method, whereas hideAdView below calls on the caller's thread.
			this.runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
			    	LanvovexAdviewManager.GetInstance().showfullscreenAdview();
			    }
			});
			
		}
		
		public void hideAdView(String message){
			System.out.println("隐藏广告。。。。。。。。。。。");
			LanvovexAdviewManager.GetInstance().onAdviewDismiss();
		}
		
	public void showShareView(int platform_type, int scene_type, int score){
		// Stored before the callback is registered, because the callback reads this field rather
		// than the scene_type argument.
		mSceneType = scene_type;
		BShareUtil.getInstance().setContext(UnityPlayerActivity.this);
		// The result is posted to the UI thread so Unity messages and toasts run there whatever
		// thread reports it. Code 1: scene 1 sends ShareSuccess with the unmapped Unity platform
		// id, scene 3 sends ShowTime, other scenes show the success toast. Code 2 shows the
		// failure toast, and any other code does nothing.
		BShareUtil.getInstance().setShareCallBack(new BShareUtil.IshareCallBack() {
			@Override
			public void shareCallBack(final int resultCode) {
                UnityPlayerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
						if (resultCode == 1) {
							if (mSceneType == 1) {
								UnityPlayer.UnitySendMessage("GetCornCamera", "ShareSuccess",platform_type+"");
							}else if(mSceneType ==3){
								UnityPlayer.UnitySendMessage("AwardCorns", "ShowTime", "");
							}else {
								showToast("分享成功!",resultCode);
							}
						} else if (resultCode == 2) {
							  showToast("分享失败!",resultCode);
						}
                    }
                });
			}

			@Override
			public void cancel() {

			}
		});
		// The id is mapped first because the share text depends on the mapped value; for example,
		// Unity id 2 becomes 4 and gets the _en text.
		int platForm = getLocalSharePlatformType(platform_type);
		String shareContent = getShareContent(scene_type, score, platForm);
		BShareUtil.getInstance().shareButtonSelected(shareContent, platForm, scene_type);
	}
	/**
	 *分享提示
	 */
    public void showToast(String mes,final int resultCode) {
        // The ImageView replaces the toast's own text view, so mes is never shown. Only the
        // success image for code 1, or the failure image for any other code, appears centred.
        Toast toast = Toast.makeText(this, mes, Toast.LENGTH_SHORT);
        ImageView tipView = new ImageView(this);
        if (resultCode == 1) {
        	tipView.setBackgroundResource(R.drawable.share_suc_tip);
		}else {
			tipView.setBackgroundResource(R.drawable.share_fail_tip);
		}
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(tipView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

	// Maps the platform id sent by Unity to the share SDK platform id
	private int getLocalSharePlatformType(int type){
		// Unity ids 1 to 5 give 3, 4, 2, 1 and 5; any other id, including 0 or a negative, returns
		// 0.
		int platForm = 0;
		switch (type) {
		case 1:
			platForm = 3;
			break;
		case 2:
			platForm = 4;
			break;
		case 3:
			platForm = 2;
			break;
		case 4:
			platForm = 1;
			break;
		case 5:
			platForm = 5;
			break;

		default:
			break;
		}
		return platForm;
	}
	private String getShareContent(int scene_type,int score,int platForm){
		// Any scene other than 1, 2 or 3 returns this empty string. Mapped platforms 3 and 4 get
		// the _en strings and all others the _zh strings. Scenes 1 and 2 append the link string;
		// scene 3 does not.
		String str = "";
		switch (scene_type) {
		case 1:	
			if (platForm == 3 || platForm == 4) {
				str = getResources().getString(R.string.share_pay_en)+getResources().getString(R.string.share_link_addr);
			}else {
				str = getResources().getString(R.string.share_pay_zh)+getResources().getString(R.string.share_link_addr);
			}
			break;
		case 2:
			if (platForm == 3 || platForm == 4) {
				// The literal "%d" is replaced rather than formatted, so with score 120 every "%d"
				// in the template becomes "120".
				str = getResources().getString(R.string.share_score_en).replace("%d", ""+score)+getResources().getString(R.string.share_link_addr);
			}else {
				str = getResources().getString(R.string.share_score_zh).replace("%d", ""+score)+getResources().getString(R.string.share_link_addr);
			}
			break;
		case 3:
			if (platForm == 3 || platForm == 4) {
				str = getResources().getString(R.string.share_shop_en);
			}else {
				str = getResources().getString(R.string.share_shop_zh);
			}
			break;
		default:
			break;
		}
		return str;
	}
    
    
	public void onAilpay(final String productID, final String productName, String productDesc, String productPrice) {
	    // The callback is set on the shared IAP object before the payment starts, and productID is
	    // captured from this call for the result.
	    LanvovexIAP.getInstance().setIPayResultCallBack(new LanvovexIAP.IPayResultCallBack() {
			@Override
			public void payResult(int resultCode, String resultMsg) {
				judgeResultCode(productID,resultCode);
			}
		});
	    LanvovexIAP.getInstance().gotoAlipay(productID, productName,productDesc,productPrice);
	};
	
	public void onGoogleWellet(final String itemSKU) { 
		Log.i("product", itemSKU);
	    // The callback travels with the request, and judgeResultCode receives the product id
	    // reported in the result, not itemSKU.
	    LanvovexIAP.getInstance().gotoWalletPay(itemSKU, new PayResultCallback() {
			@Override
			public void payCallback(String productId, PayResult payResult) {
				// 支付回调
				Log.i("pay", productId+"#"+payResult.getResultCode()+"#"+payResult.getResultMsg());
				judgeResultCode(productId,payResult.getResultCode());
			}
		});
	}; 


	
	private void judgeResultCode(String ID, int code){
		// Code 1 grants the purchase, 0 shows the cancel notice and -1 the connection-failure
		// notice; any other code sends nothing to Unity.
		if (1 == code) {
			cornRiderBuy(ID);
		}else if(0 == code){//取消
			UnityPlayer.UnitySendMessage("IAPdialogueView", "ShowIAPCancelTag", "");
		}
		else if (-1 == code) {//连接失败
			UnityPlayer.UnitySendMessage("IAPdialogueView", "ShowConnectionFailedTag", "");
		}	
	}
	
	private void cornRiderBuy(String type){
		// Stays empty for cornriderbuy07, for unknown ids and for null, so the success messages
		// below go out only for cornriderbuy01 through cornriderbuy06.
		String buyResult = "";
		if (type != null) {
			if (type.equals("cornriderbuy07"))
			{
				//新场景开启,弹出框隐藏
				UnityPlayer.UnitySendMessage("IAPnewscene", "NewSceneUnclock", "");
				UnityPlayer.UnitySendMessage("IAPdialogueView", "HideView", "");
			}
			else if(type.equals("cornriderbuy01")){
				buyResult = "5";
			}
			else if(type.equals("cornriderbuy02")){
				buyResult = "16";
			}
			else if(type.equals("cornriderbuy03")){
				buyResult = "80";
			}else if(type.equals("cornriderbuy04")){
				buyResult = "120";
			}else if(type.equals("cornriderbuy05")){
				buyResult = "280";
			}else if(type.equals("cornriderbuy06")){
				buyResult = "500";
			}
			}
			// For example, cornriderbuy03 sends "80" to GetCornCamera's BuyCornsSuccess, then
			// ShowIAPSuccessTag to the dialogue.
			if (!buyResult.equals("")) {
				UnityPlayer.UnitySendMessage("GetCornCamera", "BuyCornsSuccess",buyResult);
				UnityPlayer.UnitySendMessage("IAPdialogueView", "ShowIAPSuccessTag", "");
			}
		}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.i("pay", "onActivityResult requestCode"+requestCode+"  resultCode"+resultCode);
		// Every activity result is handed to the IAP helper; nothing further is done here with its
		// boolean reply.
		if (!LanvovexIAP.getInstance().handleActivityResult(requestCode, resultCode, data)) {

		}
	}
}
