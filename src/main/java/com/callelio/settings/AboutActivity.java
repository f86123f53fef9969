/*
 * Shows an about page in a WebView, loaded from a bundled HTML asset, and fills its text from
 * Android string resources. The page's script calls the aboutapi bridge with a resource name. The
 * bridge posts message 0 to this activity's Handler, which runs locale on the main thread, looks
 * up the string by name and sends it back through a javascript: URL. When loading finishes,
 * MyWebViewClient pushes a title built from the about_title format and the app version.
 */
package com.callelio.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callelio.login.LoginActivity;
import com.callelio.ss.R;
import com.callelio.ss.Shadowsocks;
import com.callelio.ss.ShadowsocksApplication;

import java.lang.reflect.Field;

public class AboutActivity extends AppCompatActivity {
    private WebView web;

    private static final String TAG = AboutActivity.class.getName();
    private boolean ifCheckPay = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.about));
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitleTextAppearance(toolbar.getContext(), R.style.navigationDrawerTextView);
        try {
            Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
        }catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }

        web = findViewById(R.id.web);
        WebSettings webSettings = web.getSettings();
        // JavaScript must be on for the page's script to reach aboutapi and to receive the locale
        // and setTitle calls made below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        // Registered before loadUrl because an interface added to a WebView only shows up in pages
        // loaded after it is added.
        web.addJavascriptInterface(new AboutJavascript(this), "aboutapi");
        web.loadUrl("file:///android_asset/pages/about.html");
        web.setWebChromeClient(new MyWebChromeClient());
        web.setWebViewClient(new MyWebViewClient());
        web.requestFocus();

        ShadowsocksApplication.track(TAG, "login");
    }

    /**
     * Built with no Looper, so it binds to the thread that creates the activity, the main thread.
     * Bridge calls arrive on a WebView background thread, and WebView methods such as loadUrl must
     * run on the main thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 0 is handled; other codes are ignored. msg.obj holds the resource name
            // posted by AboutJavascript.locale.
            switch(msg.what) {
                case 0:
                    locale(msg.obj.toString());
                    break;
            }
        }
    };

    public Handler getHandler() { return mHandler; } 

    @Override 
    public void onBackPressed() {
        // Hands the caller the result code from RS_BACK_PRESSED() so it can tell that the back key
        // closed this screen.
        setResult(Shadowsocks.RS_BACK_PRESSED());
        super.onBackPressed();
    }

    @Override 
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * An unknown name gives id 0, and then nothing is sent, so the page keeps its own text for
     * that key.
     */
    private void locale(String key) {
        int rid = getResourceId(key);
        if (rid > 0) {
            // getString returns the text for the device's current language, so the same key gives
            // translated text.
            String content = LoginActivity.jsEscape(getResources().getString(rid));

            // Calls the page's locale function with the resource name and its text. For example,
            // "about_text" gives javascript:locale('about_text', '...text...'). Backslashes and single
            // quotes in the text are escaped; it must not contain a line break, because it sits
            // inside a single-quoted JavaScript literal.
            web.loadUrl("javascript:locale('" + key + "', '" + content + "')");
        }
    }

    /**
     * Finds a string resource's id by name at run time in the app's own package; it returns 0 when
     * no string has that name.
     */
    private int getResourceId(String name) { // 传入字符串类型的资源变量名称  
        Context ctx = getBaseContext();
        return getResources().getIdentifier(name, "string", ctx.getPackageName());
    }

    final class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // about_title is a format string whose first placeholder gets the version name: a
            // format "Version %s" with version 2.1 gives "Version 2.1". The result goes into a
            // single-quoted JavaScript literal as is, so it must hold no single quote or line
            // break. It is sent once per finished page load, after the page's setTitle function
            // exists.
            String versionContent = String.format(getString(R.string.about_title), ShadowsocksApplication.getVersionName());
            view.loadUrl("javascript:setTitle('" + versionContent + "')");
        }
    }

    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(final WebView view, String url, String message, final JsResult result) {
            // Confirms every alert() from the page at once and shows no dialog; returning true
            // tells the WebView the alert is handled.
            result.confirm();
            return true;
        }
    }
}
