/*
 * Reads device connectivity through ConnectivityManager. One method walks every known network and
 * builds a text of each network's type name and connected flag, and the other reports whether
 * Wi-Fi, or failing that mobile data, is connected.
 */
package com.xiaomi.mgp.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.RequiresApi;

public class HttpUtils {

    /**
     * Needs API 21 for getAllNetworks and Network. It builds text such as "WIFI connect is true"
     * for each network in a local builder, returns nothing, and does nothing when the service is
     * unavailable.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void checkNetworState_New(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            Network[] networks = connectivityManager.getAllNetworks();
            StringBuilder connectInfo = new StringBuilder();
            for (Network netWork : networks) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(netWork);
                // null when the network went away after getAllNetworks
                if (networkInfo != null) {
                    connectInfo.append(networkInfo.getTypeName())
                            .append(" connect is ")
                            .append(networkInfo.isConnected());
                }
            }
        }
    }

    /**
     * Returns false when ConnectivityManager is unavailable. Wi-Fi is checked first, and mobile
     * data is consulted only when Wi-Fi is absent or not connected. So connected Wi-Fi gives true
     * without looking at mobile, and Wi-Fi down with mobile connected also gives true.
     */
    public static boolean isNetworkAvailable_Old(Context context) {
        boolean bisConnFlag = false;
        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conManager != null) {
            // 获取代表联网状态的NetWorkInfo对象
            NetworkInfo network = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (network != null && network.isConnected()) {
                bisConnFlag = network.getState() == NetworkInfo.State.CONNECTED;
            } else {
                NetworkInfo mobileNetwork = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (mobileNetwork != null) {
                    bisConnFlag =
                            mobileNetwork.isConnected()
                                    && mobileNetwork.getState() == NetworkInfo.State.CONNECTED;
                }
            }
        }

        return bisConnFlag;
    }
}
