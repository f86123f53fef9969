package com.callelio.ss;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

public class ShadowsocksApplication extends Application {
    private static ShadowsocksApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static ShadowsocksApplication instance() {
        return sInstance;
    }

    /**
     * The default preferences, where ConfigInit writes KEY_CONFIG_URL.
     */
    public static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(sInstance);
    }

    /**
     * Stand-in for the analytics service, which this app does not ship: it only logs the event.
     */
    public static void track(String tag, String action) {
        Log.i("track", tag + ": " + action);
    }

    public static String getVersionName() {
        try {
            return sInstance.getPackageManager().getPackageInfo(sInstance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
