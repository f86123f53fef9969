/*
 * Holds a proxy entry decoded from remote config and fetches that config in the background.
 * updateFromRemote reads the config URL from settings, downloads it on a new thread and unwraps
 * the Base64 payload into RemoteConfigData. When the proxy address has changed, it writes the new
 * entry to settings through initProxyProfile and restarts the Shadowsocks runner. A host lookup
 * failure triggers recovery, and other I/O failures retry through a static counter; a settings
 * flag chooses between a broadcast and an activity start for recovery.
 */
package com.callelio.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.callelio.config.ConfigInit;
import com.callelio.ss.Shadowsocks;
import com.callelio.ss.ShadowsocksApplication;
import com.callelio.utils.Constants;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

/**
 * Gson fills these fields from the decoded config, so their names must match the JSON keys.
 */
public class ProxyProfile implements Serializable{
    public String ip;
    public String port;
    public String method;
    public int onetime;
    public String pass;

    /**
     * Reads the flag from settings; it is false when never written.
     */
    public static boolean isShadowsocksActivityExist(){
        SharedPreferences settings = ShadowsocksApplication.settings();
        return settings.getBoolean("is_shadowsocks_activity_exist",false);
    }

    public static void setIsShadowsocksActivityExist(boolean pIsShadowsocksActivityExist){
        SharedPreferences settings = ShadowsocksApplication.settings();
        SharedPreferences.Editor ed = settings.edit();
        ed.putBoolean("is_shadowsocks_activity_exist",pIsShadowsocksActivityExist);
        ed.commit();
    }

    /**
     * Writes this entry as the active profile and does nothing when ip or port is empty. port must
     * parse as an int, or Integer.parseInt throws before commit and nothing is saved. onetime of 1
     * sets the auth flag and the local port is fixed at 1089. The profile id falls in 1..10000,
     * since Math.random() in [0,1) times 10000 truncates to 0..9999 before 1 is added.
     */
    public void initProxyProfile(){
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(port))
            return;
        SharedPreferences settings = ShadowsocksApplication.settings();
        SharedPreferences.Editor ed = settings.edit();
        ed.putBoolean(Constants.Key.isAuth, onetime == 1);
        ed.putString(Constants.Key.proxy, ip);
        ed.putInt(Constants.Key.remotePort, Integer.parseInt(port));
        ed.putString(Constants.Key.sitekey, pass);
        ed.putInt(Constants.Key.localPort, 1089);
        ed.putString(Constants.Key.encMethod, method);
        ed.putInt(Constants.Key.profileId, 1 + (int) (Math.random() * 10000));
        ed.commit();
    }

    /**
     * Static and shared by every call. It counts a run of network failures and is reset to 0 only
     * when the run reaches three.
     */
    public static int sCONFIG_UPDATE_FAILED_TIMES = 0;

    public static void updateFromRemote(final Context pContext,final String pOldProxysHost) {
        // The URL is also kept in ConfigInit's static field. An empty value means no fetch.
        ConfigInit.sVersionUpdaterUrl = ShadowsocksApplication.settings().getString(Constants.Key.CONFIG_URL, "");

        if (!TextUtils.isEmpty(ConfigInit.sVersionUpdaterUrl)) {
            try {
                final String endpoint = ConfigInit.sVersionUpdaterUrl;

                final Runnable loadConfigFromURL = new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(endpoint)) {
                            OkHttpClient client = new OkHttpClient();

                            // The request runs synchronously on this worker thread. Connect and
                            // write time out after 10 s, reads after 30 s.
                            client.setConnectTimeout(10, TimeUnit.SECONDS);
                            client.setWriteTimeout(10, TimeUnit.SECONDS);
                            client.setReadTimeout(30, TimeUnit.SECONDS);

                            Request.Builder requestBuilder = new Request.Builder();
                            requestBuilder.url(endpoint);

                            Request request = requestBuilder.build();

                            try {
                                String data = client.newCall(request).execute().body().string();

                                Gson gson = new Gson();
                                RemoteConfigInfo remoteConfigInfo;
                                try {
                                    remoteConfigInfo = gson.fromJson(data, RemoteConfigInfo.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }

                                // Status 0 means nothing to apply; otherwise data holds
                                // Base64-encoded JSON for RemoteConfigData.
                                if (remoteConfigInfo != null && remoteConfigInfo.status != 0) {
                                    RemoteConfigData remoteConfigData = gson.fromJson(new String(Base64.decode(remoteConfigInfo.data, Base64.DEFAULT)), RemoteConfigData.class);

                                    // Settings change and the runner restarts only when an old
                                    // host was given and differs from the new proxy ip. With an
                                    // empty old host nothing is written.
                                    if (!TextUtils.isEmpty(pOldProxysHost) && !pOldProxysHost.equals(remoteConfigData.proxy.ip)) {
                                        remoteConfigData.proxy.initProxyProfile();

                                        Intent intent = new Intent(pContext, Shadowsocks.class);
                                        intent.setAction(Shadowsocks.ACTION_RESTART_RUNNER());
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        pContext.startActivity(intent);
                                    }

                                }
                            } catch (Exception e) {
                                // Checked first because UnknownHostException is itself an
                                // IOException. It leads to recovery: a broadcast when the flag
                                // says the activity exists, otherwise an activity start in a new
                                // task.
                                if (e instanceof UnknownHostException) {
                                    if (isShadowsocksActivityExist()) {
                                        pContext.sendBroadcast(new Intent(Shadowsocks.ACTION_RECOVERY_UPDATE_PROXY()));
                                    } else {
                                        Intent intent = new Intent(pContext, Shadowsocks.class);
                                        intent.setAction(Shadowsocks.ACTION_RECOVERY_UPDATE_PROXY());
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        pContext.startActivity(intent);
                                    }
                                } else {
                                    // Accepts any IOException; other exceptions are only printed.
                                    // Trace: the first failure sets the count to 1 and calls
                                    // updateFromRemote, which starts a new thread. The second sets
                                    // 2 and retries, and the third reaches 3, resets to 0 and
                                    // stops.
                                    if (e instanceof ConnectException || e instanceof SocketException || e instanceof SocketTimeoutException || e instanceof IOException) {
                                        sCONFIG_UPDATE_FAILED_TIMES++;
                                        if (sCONFIG_UPDATE_FAILED_TIMES < 3) {
                                            updateFromRemote(pContext, pOldProxysHost);
                                        } else {
                                            sCONFIG_UPDATE_FAILED_TIMES = 0;
                                        }
                                    }
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                };

                Thread configThread = new Thread(loadConfigFromURL);
                configThread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
