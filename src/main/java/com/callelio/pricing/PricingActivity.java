/*
 * Hosts the pricing page in a WebView and drives it from native code. Page script calls the
 * pricingapi bridge, whose messages reach mHandler and run jumpToPay or locale on the activity's
 * thread. locale answers by calling the page's locale function with a resource string. jumpToPay
 * copies stored account values into cookies, loads the payment URL and swaps in a client that
 * finishes the activity with RS_PAID when navigation reaches the service root or a /tip page. Back
 * navigation reports RS_PAID or RS_BACK_PRESSED, chosen from the current URL.
 */
package com.callelio.pricing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callelio.login.LoginActivity;
import com.callelio.ss.R;
import com.callelio.ss.Shadowsocks;
import com.callelio.ss.ShadowsocksApplication;

import java.lang.reflect.Field;

public class PricingActivity extends AppCompatActivity {
    private static final String TAG = PricingActivity.class.getName();

    private WebView web;

    /**
     * Built with the activity on its main thread. WebView runs bridge calls off that thread, so
     * they are replayed here, where the WebView may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Codes match JavascriptPricing: 0 carries a payment URL and 1 a string resource name.
            // Other codes are ignored.
            switch (msg.what) {
                case 0:
                    // jump to pay
                    jumpToPay(msg.obj.toString());

                    break;
                case 1:
                    // locale
                    locale(msg.obj.toString());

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
        toolbar.setTitleTextAppearance(toolbar.getContext(), R.style.ToolbarTitleText);

        try {
            final Field field = toolbar.getClass().getDeclaredField("mTitleTextView");
            field.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        web = findViewById(R.id.web);

        ShadowsocksApplication.settings().getString("username", "");

        // JavaScript must be on for the bridge and page scripts. The interface is registered
        // before loadUrl so the loaded page can reach pricingapi.
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        web.addJavascriptInterface(new JavascriptPricing(this), "pricingapi");
        web.loadUrl("file:///android_asset/pages/pricing.html");
        // MyWebViewClient injects the country after each page load until jumpToPay replaces it.
        web.setWebChromeClient(new MyWebChromeClient());
        web.setWebViewClient(new MyWebViewClient());
        web.requestFocus();

        ShadowsocksApplication.track(TAG, "pricing");
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Reads the login record from settings, where missing keys give empty strings and 0 for ended.
     * Each value is set as a separate name=value cookie on the service URL so the payment page
     * receives the account.
     */
    public void jumpToPay(String url) {
        CookieManager cookieManager = CookieManager.getInstance();

        String email = ShadowsocksApplication.settings().getString("username", "");
        String mid = ShadowsocksApplication.settings().getString("u_mid", "");
        String gid = ShadowsocksApplication.settings().getString("u_gid", "");
        String level = ShadowsocksApplication.settings().getString("u_level", "");
        Long ended = ShadowsocksApplication.settings().getLong("u_ended", 0);
        String verify = ShadowsocksApplication.settings().getString("u_verify", "");
        String code = ShadowsocksApplication.settings().getString("u_code", "");
        String info = ShadowsocksApplication.settings().getString("u_info", "");

        Log.i(TAG, "email=" + email + " mid=" + mid);

        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie("http://web.service.example", "email=" + email);
        cookieManager.setCookie("http://web.service.example", "mid=" + mid);
        cookieManager.setCookie("http://web.service.example", "gid=" + gid);
        cookieManager.setCookie("http://web.service.example", "level=" + level);
        cookieManager.setCookie("http://web.service.example", "ended=" + ended);
        cookieManager.setCookie("http://web.service.example", "verify=" + verify);
        cookieManager.setCookie("http://web.service.example", "code=" + code);
        cookieManager.setCookie("http://web.service.example", "info=" + info);

        cookieManager.getCookie("http://web.service.example");

        // Before Lollipop, cookie changes reach WebView storage only after a CookieSyncManager
        // sync.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(ShadowsocksApplication.instance()).sync();
        }

        ShadowsocksApplication.track(Shadowsocks.TAG(), "pay");

        web.loadUrl(url);

        // Replaces MyWebViewClient, so from here on pages no longer receive setCountry.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.i(TAG, "url=" + url);

                // Payment counts as done when the target is the service root, with or without a
                // trailing slash, or any service URL containing /tip. The activity then ends with
                // RS_PAID.
                if (url.equals("http://web.service.example") || url.equals("http://web.service.example/") ||
                        (url.indexOf("/tip") != -1 && url.indexOf("http://web.service.example") != -1)) {
                    setResult(Shadowsocks.RS_PAID());
                    finish();
                }

                view.loadUrl(url);
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PricingActivity.this);
                builder.setMessage(R.string.notification_error_ssl_cert_invalid);
                builder.setPositiveButton(getString(R.string.pingcontinue), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });
                builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.create().show();
            }
        });

        web.requestFocus();

    }

    /**
     * Resolves key as a string resource name. getIdentifier returns 0 for unknown names, so those
     * are skipped and the page gets no reply. For a known name the text goes through
     * LoginActivity.jsEscape and is sent as locale('key', 'text').
     */
    private void locale(String key) {
        int id = getResourceId(key);

        if(id > 0) {
            String value = LoginActivity.jsEscape(this.getResources().getString(id));

            web.loadUrl("javascript:locale('"+key + "', '" + value + "')");
        }
    }

    private int getResourceId(String stringName){
        Context con =this.getBaseContext();
        return getResources().getIdentifier(stringName, "string", con.getPackageName());
    }

    final class MyWebViewClient extends WebViewClient {

        /**
         * Runs after every page load while this client is set. It calls the page's setCountry with
         * the stored u_country lowercased, or an empty string when none is stored.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (url.indexOf("member.html") > -1) {

            }

            String country = ShadowsocksApplication.settings().getString("u_country", "");

            Log.i(TAG, "country=" + country);

            view.loadUrl("javascript:setCountry('" + country.toLowerCase() + "')");
        }

    }

    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {


            result.confirm();
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike the check in jumpToPay, any URL containing /tip counts here, whatever its host.
        if (web.getUrl().equals("http://web.service.example") || web.getUrl().equals("http://web.service.example/") ||
                web.getUrl().indexOf("/tip") != -1) {
            setResult(Shadowsocks.RS_PAID());
        } else {
            setResult(Shadowsocks.RS_BACK_PRESSED());
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
