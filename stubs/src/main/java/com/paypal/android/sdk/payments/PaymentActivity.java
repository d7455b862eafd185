/*
 * Stand-in for PayPal's payment screen, a billing service that is not rebuilt here: it ends at
 * once with ANSWER, which is RESULT_CANCELED (unpaid) unless a test has set RESULT_OK (paid) or
 * RESULT_CONNECTION_FAILED.
 */
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payment";
    public static final int RESULT_CONNECTION_FAILED = Activity.RESULT_FIRST_USER + 1;
    public static volatile int ANSWER = RESULT_CANCELED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No result intent is set, so even RESULT_OK brings no payment confirmation, unlike
        // PayPal's screen.
        setResult(ANSWER);
        finish();
    }
}
