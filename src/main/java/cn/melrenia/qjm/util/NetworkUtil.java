/*
 * Reports the active network as none, Wi-Fi or mobile.
 */
package cn.melrenia.qjm.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具: which kind of network the device uses.
 */
public class NetworkUtil {
    public enum NetworkType {
        NONE, WIFI, MOBILE
    }

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No connectivity service, no active network, or a network that is not yet connected all
        // count as NONE.
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        // Every connected type other than Wi-Fi, ethernet included, counts as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.MOBILE;
    }
}
