package com.lanvovex.util;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.lanvovex.pay.util.PayResult;
import com.lanvovex.pay.util.PayResultCallback;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;

/**
 * Payments for the game: Alipay, and the wallet through PayPal. Result codes are 1 paid,
 * 0 cancelled and -1 connection failed.
 */
public class LanvovexIAP {
    // Request code of the PayPal payment screen
    public static final int REQUEST_CODE_PAYMENT = 0x1a1;

    private static LanvovexIAP instance;
    private Activity curActivity;
    /**
     * Must be set before gotoAlipay, because the worker thread calls it without a null check.
     */
    private IPayResultCallBack iPayResultCallBack;
    private String walletSku;
    private PayResultCallback walletCallback;

    public static LanvovexIAP getInstance() {
        if (instance == null) {
            instance = new LanvovexIAP();
        }
        return instance;
    }

    public void setCurActivity(Activity activity) {
        curActivity = activity;
    }

    public void setIPayResultCallBack(IPayResultCallBack callBack) {
        iPayResultCallBack = callBack;
    }

    /**
     * Hands the order to the Alipay service off the UI thread; its answer goes to the
     * IPayResultCallBack.
     */
    public void gotoAlipay(String productID, String productName, String productDesc, String productPrice) {
        // The values are joined unescaped, so none may contain & or =. For example,
        // gotoAlipay("b03", "corns80", "80_corns", "12.00") gives
        // out_trade_no=b03&subject=corns80&body=80_corns&total_fee=12.00.
        final String orderInfo = "out_trade_no=" + productID + "&subject=" + productName
                + "&body=" + productDesc + "&total_fee=" + productPrice;
        // payV2 waits for the user's answer, so it runs on a thread of its own. The callback
        // therefore arrives on that thread, not the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String status = new PayTask(curActivity).payV2(orderInfo, true).get("resultStatus");
                // Any other status, such as 6001 or null, stays 0 (cancelled).
                int code = 0;
                if ("9000".equals(status)) {
                    code = 1;
                } else if ("6002".equals(status)) {
                    code = -1;
                }
                // resultMsg carries the raw status string, not a readable message.
                iPayResultCallBack.payResult(code, status);
            }
        }).start();
    }

    /**
     * Starts the PayPal service and its payment screen; the answer comes back through
     * handleActivityResult.
     */
    public void gotoWalletPay(String sku, PayResultCallback callback) {
        // Only one wallet payment is tracked at a time. A second call before the first result
        // arrives replaces the sku and callback, so the first answer is reported under the second
        // sku.
        walletSku = sku;
        walletCallback = callback;
        // This service stays running until stopPaypalService is called.
        curActivity.startService(new Intent(curActivity, PayPalService.class));
        Intent intent = new Intent(curActivity, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, sku);
        curActivity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    /**
     * Returns false for a request code that is not the payment screen's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result may be passed here; false means it belongs to some other request.
        if (requestCode != REQUEST_CODE_PAYMENT) {
            return false;
        }
        PayResult payResult;
        if (resultCode == Activity.RESULT_OK) {
            payResult = new PayResult(1, "paid");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            payResult = new PayResult(0, "cancelled");
        } else {
            // Any other code, such as PaymentActivity.RESULT_CONNECTION_FAILED, counts as a
            // connection failure.
            payResult = new PayResult(-1, "connection failed");
        }
        // walletCallback is still null if the payment request code arrives without an earlier
        // gotoWalletPay.
        walletCallback.payCallback(walletSku, payResult);
        return true;
    }

    public void stopPaypalService() {
        curActivity.stopService(new Intent(curActivity, PayPalService.class));
    }

    public interface IPayResultCallBack {
        void payResult(int resultCode, String resultMsg);
    }
}
