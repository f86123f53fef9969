/*
 * Bridge object that the member page calls under the name memberapi, acting on the owning
 * LoginActivity. logout wipes the stored account keys and all WebView cookies, then ends the
 * activity with the logout result. updateInfo stores fresh account values and posts handler code 1
 * so the activity pushes them back into the page. pricing opens the pricing screen for a result,
 * and locale forwards a string key as code 2.
 */
package com.callelio.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;

import com.callelio.pricing.PricingActivity;
import com.callelio.ss.Shadowsocks;
import com.callelio.ss.ShadowsocksApplication;

public class AndroidJavascriptMember {

    private static final String TAG = AndroidJavascriptMember.class.getName();

    LoginActivity activity;
    public AndroidJavascriptMember(LoginActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void logout() {

        String curUserName = ShadowsocksApplication.settings().getString("username", "");

        SharedPreferences.Editor edit = ShadowsocksApplication.settings().edit();
        edit.remove("username");
        edit.remove("u_mid");
        edit.remove("u_gid");
        edit.remove("u_level");
        Log.i(TAG, "in logout userName="+curUserName);
        // u_ended is removed only when a username was stored; with an empty username it stays, and
        // the next log line reports the value left in place.
        if (!TextUtils.isEmpty(curUserName)) {
            edit.remove("u_ended");
        }
        edit.remove("u_verify");
        edit.remove("u_code");
        edit.remove("u_info");
        edit.commit();

        long u_ended = ShadowsocksApplication.settings().getLong("u_ended", 0);
        Log.i(TAG, "after remove ended ="+u_ended);

        // Removing all cookies also drops the account cookies that AccountCheck sets for the
        // member site.
        clearCookies(ShadowsocksApplication.instance());

        Intent intent = new Intent();
        activity.setResult(Shadowsocks.RS_LOGOUT(), intent);
        activity.finish();
    }

    /**
     * Removes the Webview Cookies
     *
     * @param context Context
     *
     */
    public static void clearCookies(Context context) {
        // From API 22 the asynchronous removeAllCookies followed by flush is used. Older versions
        // go through CookieSyncManager, which must be created first and is synced so the removal
        // is written to storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Log.d(TAG, "Using clearCookies code for API >=" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            Log.d(TAG, "Using clearCookies code for API <" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    @JavascriptInterface
    public void pricing() {
        Intent intent = new Intent(activity, PricingActivity.class);
        // The result arrives in LoginActivity.onActivityResult, where a paid result reloads the
        // member page with checkPay=true.
        activity.startActivityForResult(intent, Shadowsocks.REQUEST_PRICING());
    }

    @JavascriptInterface
    public void updateInfo(String mid, String gid, String email, String level, long ended, String code, String verify, String info) {
        SharedPreferences.Editor edit = ShadowsocksApplication.settings().edit();
        edit.putString("username", email);
        edit.putString("u_mid", mid);
        edit.putString("u_gid", gid);
        edit.putString("u_level", level);
        edit.putLong("u_ended", ended);
        edit.putString("u_verify", verify);
        edit.putString("u_code", code);
        // The info argument is stored under u_country, not u_info, so loadUserInfoPage shows it as
        // the upper-cased country value.
        edit.putString("u_country", info);
        edit.commit();

        activity.getHandler().sendEmptyMessage(1);
    }

    @JavascriptInterface
    public void locale(String key) {
        Message msg = new Message();
        msg.what = 2;
        msg.obj = key;
        activity.getHandler().sendMessage(msg);
    }
}
