package com.lanvovex.pay.util;

/**
 * Result of a payment: 1 paid, 0 cancelled, -1 connection failed.
 */
public class PayResult {
    /**
     * LanvovexIAP.handleActivityResult gives 1 for RESULT_OK, 0 for RESULT_CANCELED and -1 for any
     * other result code.
     */
    private final int resultCode;
    private final String resultMsg;

    public PayResult(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
