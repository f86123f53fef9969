/*
 * Fills in the config URL on a background thread by parsing a fixed JSON string. It saves that URL
 * in a static field and in default shared preferences. While the calling activity is still alive,
 * it then starts a version check and asks that activity's UI handler to refresh the bypass-country
 * display. Static counters move through Constants.CONFIG_URL on each call, so repeated calls stop
 * after a few full passes.
 */
package com.callelio.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.callelio.ss.Shadowsocks;
import com.callelio.utils.Constants;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import versionupdater.MSBVersionUpdater;

public class ConfigInit {
    /**
     * Next index into Constants.CONFIG_URL; it wraps to 0 after the last entry and is shared by
     * every call.
     */
    public static int mConfigUrl_Request_Index = 0;
    /**
     * Counts full passes over CONFIG_URL. Threads start only while this count is at most 3.
     */
    private static int mConfigUrl_Traversal_Index = 0;
    public static String sVersionUpdaterUrl = "";
    public static boolean sInited = false;

    public static void init(Activity activity) {
        // Set before any check, so even an early return counts as initialized.
        sInited = true;

        // The thread holds the activity only weakly, so a closed activity can be collected;
        // preferences use the application context instead.
        final WeakReference<Activity> mActivity = new WeakReference<Activity>(activity);
        final Context mAppContext = activity.getApplicationContext();
        // Returning before the increment leaves the index on the empty entry, so every later call
        // returns here too.
        if (TextUtils.isEmpty(Constants.CONFIG_URL[mConfigUrl_Request_Index])) {
            return;
        }
        mConfigUrl_Request_Index++;
        // With two URLs, the first seven calls start a thread; the eighth pushes the pass count to
        // 4 and does nothing.
        if (mConfigUrl_Request_Index >= Constants.CONFIG_URL.length) {
            mConfigUrl_Request_Index = 0;
            mConfigUrl_Traversal_Index++;
        }
        if (mConfigUrl_Traversal_Index <= 3) {
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The login and logout keys have no field in ConfigData, so Gson drops
                            // them.
                            ConfigData configData = new Gson().fromJson("{\"config\":\"http://sandbox.example/api/android/config\", \"login\":\"\"" +
                                    ", " +
                                    "\"logout\":\"\"}", ConfigData.class);

                            if (!TextUtils.isEmpty(configData.config)) {
                                sVersionUpdaterUrl = configData.config;

                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mAppContext);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString(Constants.Key.CONFIG_URL, configData.config);
                                editor.commit();

                                if (mActivity.get() != null) {
                                    // The activity passed to init must be a Shadowsocks; otherwise
                                    // the cast throws, and the catch below only prints it.
                                    Shadowsocks activity = (Shadowsocks) mActivity.get();
                                    // Check for new version
                                    new MSBVersionUpdater(activity).executeVersionCheck();
                                    activity.updateUIHandler().sendEmptyMessage(Shadowsocks.UPDATE_BYPASS_COUNTRY());
                                }
                            }
                        } catch (Exception e) {
                            // Each listed type is an IOException, so any I/O failure leads to a
                            // retry.
                            if (e instanceof ConnectException
                                    || e instanceof SocketException
                                    || e instanceof SocketTimeoutException
                                    || e instanceof IOException) {
                                if (mActivity.get() != null) {
                                    // The retry re-enters init, which moves to the next URL and
                                    // gives up once the pass limit is reached.
                                    init(mActivity.get());
                                }
                            }
                            e.printStackTrace();
                        }
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
