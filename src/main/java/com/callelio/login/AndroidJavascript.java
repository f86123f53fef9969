/*
 * Bridge object that the login page calls under the name loginapi. A login or registration success
 * stores the account fields in shared preferences and posts code 0 to the LoginActivity handler,
 * which switches the WebView to the member page. A failure ends the activity with the login-fail
 * result, and locale requests are posted as code 2 carrying the key. The remaining callbacks
 * accept the call and do nothing.
 */
package com.callelio.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.callelio.ss.Shadowsocks;
import com.callelio.ss.ShadowsocksApplication;

public class AndroidJavascript {

    private static final String TAG = AndroidJavascript.class.getName();

    LoginActivity activity;
    public AndroidJavascript(LoginActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void loginSuccesfully(String email, String mid, String gid, String level, long ended, String verify, String code, String info) {
        SharedPreferences.Editor edit = ShadowsocksApplication.settings().edit();
        edit.putString("username", email);
        edit.putString("u_mid", mid);
        edit.putString("u_gid", gid);
        edit.putString("u_level", level);
        edit.putLong("u_ended", ended);
        edit.putString("u_verify", verify);
        edit.putString("u_code", code);
        edit.putString("u_info", info);
        // commit writes synchronously, so the values are stored before message 0 leads
        // loadUserInfoPage to read them.
        edit.commit();

        activity.getHandler().sendEmptyMessage(0);
    }

    @JavascriptInterface
    public void registerSuccesfully(String email, String mid, String gid, String level, long ended, String verify, String code, String info) {
        // Registration stores the same fields in the same way as a login.
        loginSuccesfully(email, mid, gid, level, ended, verify, code, info);
    }

    @JavascriptInterface
    public void notRegister() {
    }

    @JavascriptInterface
    public void alreadyRegister() {
    }

    @JavascriptInterface
    public void loginFail() {
        Intent intent = new Intent();
        activity.setResult(Shadowsocks.RS_LOGIN_FAIL(), intent);
        activity.finish();
    }

    @JavascriptInterface
    public void error() {
    }

    @JavascriptInterface
    public void locale(String key) {
        Message msg = new Message();
        msg.what = 2;
        msg.obj = key;
        activity.getHandler().sendMessage(msg);
    }
}
