/*
 * Copies the account values saved in shared preferences into cookies for the member site, then
 * loads a bundled account-check page in a WebView taken from the main activity's layout and
 * exposes a JavascriptAccountCheck bridge to it. The bridge reports outcomes by posting codes 0, 1
 * or 2 to this object's handler. The handler forwards each code to the main activity's UI handler
 * as the matching update, error or expired message. The cookies are written before the page load
 * so that the page can read them when it runs.
 */
package com.callelio.login;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callelio.ss.R;
import com.callelio.ss.Shadowsocks;
import com.callelio.ss.ShadowsocksApplication;

public class AccountCheck {

    private static final String SITE_API = "http://members.service.example";

    private WebView mWebView;
    private Shadowsocks mMainActivity;
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * AccountCheck. Bridge methods run on a WebView thread, and posting here moves their results
     * onto that looper before the UI handler is reached. Codes other than 0 to 2 are ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    mMainActivity.updateUIHandler().sendEmptyMessage(Shadowsocks.UPDATE_ACCOUNT_UPDATE_INFO());
                    break;
                case 1:
                    mMainActivity.updateUIHandler().sendEmptyMessage(Shadowsocks.UPDATE_ACCOUNT_ERROR());
                    break;
                case 2:
                    mMainActivity.updateUIHandler().sendEmptyMessage(Shadowsocks.UPDATE_ACCOUNT_EXPIRED());
                    break;

                default:
                    break;
            }
        }
    };
    public AccountCheck(Shadowsocks mainActivity) {
        this.mMainActivity = mainActivity;
        // Requires the main activity's layout to contain the account_check view; otherwise this is
        // null and checkAccount throws on getSettings.
        this.mWebView = mMainActivity.findViewById(R.id.account_check);
    }

    public void checkAccount(){

        SharedPreferences settings = ShadowsocksApplication.settings();
        CookieManager cookieManager = CookieManager.getInstance();

        String userEmail = settings.getString("username", "");
        String userMid = settings.getString("u_mid", "");
        String userGid = settings.getString("u_gid", "");
        String userLevel = settings.getString("u_level", "");
        // u_ended defaults to 0 when absent, so the cookie becomes ended=0. Missing strings give
        // empty values such as email=.
        Long userEnded = settings.getLong("u_ended", 0);
        String userVerify = settings.getString("u_verify", "");
        String userCode = settings.getString("u_code", "");
        String userInfo = settings.getString("u_info", "");
        Log.i("AccountCheck", "email="+userEmail+" mid="+userMid);
        cookieManager.setAcceptCookie(true);

        // Each call sets a single name=value cookie for the site URL, so eight separate cookies
        // are written.
        cookieManager.setCookie(SITE_API, "email="+userEmail);
        cookieManager.setCookie(SITE_API, "mid="+userMid);
        cookieManager.setCookie(SITE_API, "gid="+userGid);
        cookieManager.setCookie(SITE_API, "level="+userLevel);
        cookieManager.setCookie(SITE_API, "ended="+userEnded);
        cookieManager.setCookie(SITE_API, "verify="+userVerify);
        cookieManager.setCookie(SITE_API, "code="+userCode);
        cookieManager.setCookie(SITE_API, "info="+userInfo);

        cookieManager.getCookie(SITE_API);

        // Before Lollipop, cookies reach storage only through CookieSyncManager, which must be
        // created before sync is called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(ShadowsocksApplication.instance()).sync();
        }

        ShadowsocksApplication.track(Shadowsocks.TAG(), "account_check");

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);

        // The page calls the bridge under the name accountcheckapi, and the bridge posts back
        // through getHandler.
        mWebView.addJavascriptInterface(new JavascriptAccountCheck(this), "accountcheckapi");

        mWebView.loadUrl("file:///android_asset/pages/accountcheck.html");
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setWebViewClient(new MyWebViewClient());

        //set focus to the webview to handle keyboards for inputs
        mWebView.requestFocus();
    }

    final class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }
    /**
     * Confirms every JavaScript alert at once and returns true, so no dialog appears and the
     * page's script continues.
     */
    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            result.confirm();
            return true;
        }
    }

    /**
     * JavascriptAccountCheck posts 0 (updated), 1 (error) and 2 (expired) through this handler.
     */
    public Handler getHandler() {
        return this.mHandler;
    }
}
