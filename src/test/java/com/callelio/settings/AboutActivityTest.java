/*
 * Drives AboutActivity under Robolectric and checks its WebView traffic. The about page loads from
 * the app's assets, and the end of that load pushes the title into the page with a javascript:
 * URL. The page's aboutapi object answers a locale request by calling back into the page with the
 * named string resource.
 */
package com.callelio.settings;

import android.os.Looper;
import android.webkit.WebView;

import com.callelio.ss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void thePageGetsItsTitleAndStrings() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.web));
        assertEquals("file:///android_asset/pages/about.html", web.getLastLoadedUrl());

        // Robolectric's WebView renders nothing, so the test calls the client's onPageFinished
        // itself to set off the title push.
        web.getWebViewClient().onPageFinished(activity.findViewById(R.id.web), "file:///android_asset/pages/about.html");
        assertEquals("javascript:setTitle('Shadowsocks 1.0')", web.getLastLoadedUrl());

        AboutJavascript api = (AboutJavascript) web.getJavascriptInterface("aboutapi");
        api.locale("about_text");
        // The locale answer shows up only after the queued main-looper work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:locale('about_text', '" + activity.getString(R.string.about_text) + "')", web.getLastLoadedUrl());

        // A name with no string resource makes no call into the page
        api.locale("no_such_string");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:locale('about_text', '" + activity.getString(R.string.about_text) + "')", web.getLastLoadedUrl());
    }
}
