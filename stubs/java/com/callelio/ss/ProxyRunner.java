package com.callelio.ss;

import android.content.SharedPreferences;
import android.util.Log;

import com.callelio.utils.Constants;

/**
 * Stand-in for the proxy runner (the VPN device and the proxy process), which lies outside this
 * part of the app: it reads the profile and route the app keeps and logs what it would run.
 */
public class ProxyRunner {
    public static void restart() {
        SharedPreferences settings = ShadowsocksApplication.settings();
        Log.i("ProxyRunner", "restart: server " + settings.getString(Constants.Key.proxy, "")
                + ":" + settings.getInt(Constants.Key.remotePort, 0)
                + " method " + settings.getString(Constants.Key.encMethod, "")
                + " local port " + settings.getInt(Constants.Key.localPort, 0)
                + " route " + settings.getString(Constants.Key.route, "all"));
    }
}
