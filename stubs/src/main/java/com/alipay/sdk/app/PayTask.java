/*
 * Stand-in for the Alipay service, a billing service that is not rebuilt here. It charges nothing:
 * every order is answered "6001" (cancelled by the user) unless a test has set ANSWER to "9000"
 * (paid) or "6002" (connection failed).
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static volatile String ANSWER = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Log.i("Alipay", "order " + orderInfo + " answered " + ANSWER);
        Map<String, String> result = new HashMap<String, String>();
        // Only resultStatus is filled; the Alipay SDK's map also carries result and memo.
        result.put("resultStatus", ANSWER);
        return result;
    }
}
