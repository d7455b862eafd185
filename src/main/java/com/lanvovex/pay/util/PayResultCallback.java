package com.lanvovex.pay.util;

public interface PayResultCallback {
    /**
     * productId is the sku that was passed to gotoWalletPay.
     */
    void payCallback(String productId, PayResult payResult);
}
