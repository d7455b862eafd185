/*
 * Reports whether the device has an active network that is currently available; it returns false
 * when there is no active network or when that network is unavailable.
 */
package com.gallaria;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
    public static boolean checkNetworkInfo(Context context) {//检查网络是否已经连接
        ConnectivityManager conMan = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkinfo = conMan.getActiveNetworkInfo();
        if (networkinfo == null || !networkinfo.isAvailable()) {
            return false;
        }
        return true;
    }
}
