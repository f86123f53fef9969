/*
 * Hosts one WebView that shows either a bundled login page or a member page, depending on whether
 * a username is stored in shared preferences. Pages call back through the loginapi or memberapi
 * bridges, which post codes to this activity's handler: 0 switches to the member page, 1 refills
 * it, and 2 answers a locale request. Whenever a member page finishes loading, the stored account
 * values are passed to the page's init function through a javascript: URL. Each value is first
 * escaped for a single-quoted string literal.
 */
package com.callelio.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callelio.ss.R;
import com.callelio.ss.Shadowsocks;
import com.callelio.ss.ShadowsocksApplication;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.Date;

public class LoginActivity extends AppCompatActivity {

    private static final String TAG = LoginActivity.class.getName();

    private WebView web;
    private boolean ifCheckPay = false;
    /**
     * Runs the bridge requests on the main thread. In case 0, memberapi is added next to the
     * existing loginapi before member.html loads, and that page's finish event then triggers
     * loadUserInfoPage.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    web.addJavascriptInterface(new AndroidJavascriptMember(LoginActivity.this), "memberapi");
                    web.loadUrl("file:///android_asset/pages/member.html");
                    break;
                case 1:
                    loadUserInfoPage();
                    break;
                case 2:
                    locale(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitleTextAppearance(toolbar.getContext(),
                R.style.ToolbarTitleText);
        try {
            final Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        web = findViewById(R.id.web);
        String curUserName = ShadowsocksApplication.settings().getString("username", "");
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        // An empty username means nobody is logged in. The login page then gets loginapi and its
        // pixel width in the w parameter, for example w=720 for a 720 px dimension.
        if (TextUtils.isEmpty(curUserName)) {
            web.addJavascriptInterface(new AndroidJavascript(this), "loginapi");
            int w = getResources().getDimensionPixelSize(R.dimen.login_html_width);
            web.loadUrl("file:///android_asset/pages/login.html?w=" + w);
        }
        else {
            web.addJavascriptInterface(new AndroidJavascriptMember(this), "memberapi");
            Intent intent = getIntent();
            String action = intent.getAction();
            // An intent with the action checkPay opens the member page with checkPay=true, the
            // same URL onActivityResult loads after a paid result.
            if ("checkPay".equals(action)) {
                web.loadUrl("file:///android_asset/pages/member.html?checkPay=true");
            }
            else {
                web.loadUrl("file:///android_asset/pages/member.html");
            }
        }

        web.setWebChromeClient(new MyWebChromeClient());
        web.setWebViewClient(new MyWebViewClient());

        //set focus to the webview to handle keyboards for inputs
        web.requestFocus();

        ShadowsocksApplication.track(TAG, "login");
    }

    final class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            final String keyMember = "member.html";
            // Any member page load, with or without a query string, ends by filling the page with
            // the stored account values.
            if (url.indexOf(keyMember) > -1) {
                loadUserInfoPage();
            }
        }
    }

    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            result.confirm();
            return true;
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    public static String jsEscape(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again: a'b becomes a\'b and a\b becomes a\\b. A null input is returned
        // as null, which String.format prints as null.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    public void loadUserInfoPage() {
        String url = "javascript:init('%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s')";
        SharedPreferences settings = ShadowsocksApplication.settings();
        String username = settings.getString("username", "");
        String mid = settings.getString("u_mid", "");
        String gid = settings.getString("u_gid", "");
        String level = settings.getString("u_level", "");
        long ended = settings.getLong("u_ended", 0);
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        // u_ended holds seconds, so it is multiplied by 1000 for Date; the default 0 formats as
        // the epoch day in local time.
        String ended_s = df.format(new Date(ended*1000));
        String verify = settings.getString("u_verify", "");
        String code = settings.getString("u_code", "");
        String info = settings.getString("u_info", "");
        // The member and account-check bridges write u_country from their info argument; only the
        // login bridge writes u_info.
        String country = settings.getString("u_country", "").toUpperCase();
        url = String.format(url, jsEscape(username), jsEscape(mid), jsEscape(gid), jsEscape(level), jsEscape(ended_s),
                jsEscape(verify), jsEscape(code), jsEscape(info), jsEscape(country));
        // Loading a javascript: URL runs init in the current page instead of navigating away, so
        // the page must already define init.
        web.loadUrl(url);
    }

    public Handler getHandler() {
        return this.mHandler;
    }

    public void onBackPressed() {
        // Back returns its own result code, so the caller can tell it apart from login failure or
        // logout.
        setResult(Shadowsocks.RS_BACK_PRESSED());
        super.onBackPressed();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a paid result reloads the page; any other result from pricing leaves the page as it
        // is.
        if (resultCode == Shadowsocks.RS_PAID()) {
            web.loadUrl("file:///android_asset/pages/member.html?checkPay=true");
        }
    }

    /**
     * An unknown key gives identifier 0 and is ignored, so the page gets no reply. A found string
     * is sent back through the page's locale function, with both key and text escaped.
     */
    private void locale(String key) {
        int id = getResourceId(key);
        if (id > 0) {
            Resources res = getResources();
            String value = res.getString(id);
            String url = "javascript:locale('%s', '%s')";
            url = String.format(url, jsEscape(key), jsEscape(value));
            web.loadUrl(url);
        }
    }

    private int getResourceId(String resourceName) {
        Context ctx = getBaseContext();
        // getIdentifier searches this package's string resources by name, so the key app_name
        // resolves to the same id as R.string.app_name.
        return getResources().getIdentifier(resourceName, "string", ctx.getPackageName());
    }
}
