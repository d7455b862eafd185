/*
 * Tests purchases that Unity starts with "onAilpay" or "onGoogleWellet" lines on both activities,
 * by checking the messages sent back to Unity. PayTask.ANSWER and PaymentActivity.ANSWER are
 * static fields that decide the next Alipay and PayPal outcome. unpaid() puts both back to a
 * cancelled answer after each purchase round and after each test, so no outcome leaks into the
 * next one.
 */
package com.lanvovex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.lanvovex.cornrider.UnityPlayerActivity;
import com.lanvovex.cornrider.UnityPlayerNativeActivity;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.UnityHost;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private static final List<Class<? extends Activity>> ACTIVITIES = Arrays.asList(UnityPlayerNativeActivity.class,
            UnityPlayerActivity.class);
    private static final List<String> CANCELLED = Arrays.asList("IAPdialogueView.ShowIAPCancelTag ");
    private static final List<String> FAILED = Arrays.asList("IAPdialogueView.ShowConnectionFailedTag ");

    private ActivityController<? extends Activity> controller;

    @After
    public void unpaid() {
        // 6001 is neither 9000 nor 6002, so gotoAlipay maps it to code 0, the cancelled reply.
        PayTask.ANSWER = "6001";
        PaymentActivity.ANSWER = Activity.RESULT_CANCELED;
    }

    /**
     * Each call builds a new activity and keeps its controller in the field, so a test can drive
     * that activity's lifecycle afterwards. Draining before the call leaves only the purchase's
     * replies.
     */
    private List<String> unityGets(Class<? extends Activity> type, String line) throws Exception {
        controller = Robolectric.buildActivity(type).setup();
        UnityHost host = new UnityHost(controller.get());
        host.unityReceived();
        host.call(line);
        host.settle();
        return host.unityReceived();
    }

    /**
     * These are the messages Unity receives after a corn pack is paid, with the pack's count.
     */
    private static List<String> corns(String count) {
        return Arrays.asList("GetCornCamera.BuyCornsSuccess " + count, "IAPdialogueView.ShowIAPSuccessTag ");
    }

    @Test
    public void alipayPurchaseFromEachActivity() throws Exception {
        for (Class<? extends Activity> type : ACTIVITIES) {
            assertEquals(CANCELLED, unityGets(type, "onAilpay cornriderbuy03 corns80 80_corns 12.00"));
            // 9000 makes gotoAlipay report code 1, which Unity receives as the 80-corn success.
            PayTask.ANSWER = "9000";
            assertEquals(corns("80"), unityGets(type, "onAilpay cornriderbuy03 corns80 80_corns 12.00"));
            unpaid();
        }
    }

    @Test
    public void walletPurchaseFromEachActivity() throws Exception {
        for (Class<? extends Activity> type : ACTIVITIES) {
            assertEquals(CANCELLED, unityGets(type, "onGoogleWellet cornriderbuy02"));
            // The wallet path starts PayPalService before it opens the payment screen.
            assertEquals(PayPalService.class.getName(),
                    shadowOf(controller.get()).getNextStartedService().getComponent().getClassName());
            PaymentActivity.ANSWER = Activity.RESULT_OK;
            // RESULT_OK makes handleActivityResult build code 1; cornriderbuy02 comes back as a
            // 16-corn pack.
            assertEquals(corns("16"), unityGets(type, "onGoogleWellet cornriderbuy02"));
            unpaid();
        }
    }

    @Test
    public void resultBranches() throws Exception {
        PayTask.ANSWER = "9000";
        // A scene purchase unlocks the scene and hides the dialog instead of granting corns.
        assertEquals(Arrays.asList("IAPnewscene.NewSceneUnclock ", "IAPdialogueView.HideView "),
                unityGets(UnityPlayerNativeActivity.class, "onAilpay cornriderbuy07 scene new_scene 30.00"));
        // 6002 maps to code -1, which gives the connection-failed reply.
        PayTask.ANSWER = "6002";
        assertEquals(FAILED, unityGets(UnityPlayerActivity.class, "onAilpay cornriderbuy01 corns5 5_corns 6.00"));
        PaymentActivity.ANSWER = PaymentActivity.RESULT_CONNECTION_FAILED;
        // A result code other than OK or CANCELED falls to handleActivityResult's -1 branch.
        assertEquals(FAILED, unityGets(UnityPlayerNativeActivity.class, "onGoogleWellet cornriderbuy05"));

        // Another request code is not the wallet's.
        assertFalse(LanvovexIAP.getInstance().handleActivityResult(LanvovexIAP.REQUEST_CODE_PAYMENT + 1, Activity.RESULT_OK, new Intent()));

        // Destroy stops the PayPal service.
        controller.pause().stop().destroy();
        // controller still holds the activity from the last unityGets call, which is the one that
        // started the wallet service.
        assertEquals(PayPalService.class.getName(),
                shadowOf(controller.get()).getNextStoppedService().getComponent().getClassName());
    }
}
