/*
 * Reads the active network from ConnectivityManager to report whether a connection exists and
 * which of five coarse type codes it falls under.
 */
package com.ixleria.english.donutabc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态工具
 */
public class NetWorkUtils {
    public static final int NETWORKTYPE_NONE = 0;
    public static final int NETWORKTYPE_2G = 1;
    public static final int NETWORKTYPE_3G = 2;
    public static final int NETWORKTYPE_4G = 3;
    public static final int NETWORKTYPE_WIFI = 4;

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when there is no default network, and both public methods treat that as no
        // connection.
        return cm.getActiveNetworkInfo();
    }

    /** 当前是否有网络连接 */
    public static boolean theNetIsOK(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** 0 无网络, 1 2G, 2 3G, 3 4G, 4 WIFI (or another unmetered link such as ethernet) */
    public static int getNetWorkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NETWORKTYPE_NONE;
        }
        // Every connected type other than mobile, not just Wi-Fi, is reported as 4.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORKTYPE_WIFI;
        }
        // The cellular subtype picks the generation. The listed older subtypes are 2G, LTE and NR
        // are 4G, and all others, including unknown subtypes, are 3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORKTYPE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORKTYPE_4G;
            default:
                return NETWORKTYPE_3G;
        }
    }
}
