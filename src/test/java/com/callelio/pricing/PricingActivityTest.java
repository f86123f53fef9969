/*
 * Robolectric tests of PricingActivity's WebView and its pricingapi bridge. When the page finishes
 * loading, the stored country is passed to it in lower case, and locale requests are answered with
 * app strings. jumpToLoginOrPay opens login for a result when no username is stored; otherwise it
 * loads the pay URL and sets the user's email as a cookie, which is the path payAsAMember sets up.
 * The remaining tests cover how payment ends: a link to the pay site root or a back press from a
 * tip page gives RS_PAID, another back press gives RS_BACK_PRESSED, and an SSL error asks the user
 * first.
 */
package com.callelio.pricing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.callelio.login.LoginActivity;
import com.callelio.ss.R;
import com.callelio.ss.Shadowsocks;
import com.callelio.ss.ShadowsocksApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PricingActivityTest {
    /**
     * A pay URL on the same host whose root and tip addresses the activity treats as the end of
     * payment.
     */
    private static final String PAY = "http://web.service.example/pay?plan=month&country=us";

    private final SharedPreferences settings = ShadowsocksApplication.settings();

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Stores a username, builds the activity and calls jumpToLoginOrPay. It then idles the looper
     * so the pay URL and cookie are in place before the caller goes on.
     */
    private PricingActivity payAsAMember() {
        settings.edit().putString("username", "user@members.example").commit();
        PricingActivity activity = Robolectric.buildActivity(PricingActivity.class).setup().get();
        JavascriptPricing api = (JavascriptPricing) shadowOf((WebView) activity.findViewById(R.id.web)).getJavascriptInterface("pricingapi");
        api.jumpToLoginOrPay(PAY);
        idle();
        return activity;
    }

    @Test
    public void thePageGetsTheCountryAndItsStrings() {
        // Stored as US, the country reaches the page lower-cased as 'us'.
        settings.edit().putString("u_country", "US").commit();
        PricingActivity activity = Robolectric.buildActivity(PricingActivity.class).setup().get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.web));

        web.getWebViewClient().onPageFinished(activity.findViewById(R.id.web), "file:///android_asset/pages/pricing.html");
        assertEquals("javascript:setCountry('us')", web.getLastLoadedUrl());

        ((JavascriptPricing) web.getJavascriptInterface("pricingapi")).locale("plan_month");
        idle();
        assertEquals("javascript:locale('plan_month', 'One month')", web.getLastLoadedUrl());
    }

    @Test
    public void withoutAUserPayOpensLogin() {
        PricingActivity activity = Robolectric.buildActivity(PricingActivity.class).setup().get();
        JavascriptPricing api = (JavascriptPricing) shadowOf((WebView) activity.findViewById(R.id.web)).getJavascriptInterface("pricingapi");

        // No idle is needed here, because the login start is recorded during the call.
        api.jumpToLoginOrPay(PAY);

        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Login is started with REQUEST_LOGIN, the same request code that Shadowsocks uses.
        assertEquals(Shadowsocks.REQUEST_LOGIN(), login.requestCode);
    }

    @Test
    public void aMemberPaysAndThePaySiteRootReturnsPaid() {
        PricingActivity activity = payAsAMember();
        WebView web = activity.findViewById(R.id.web);
        assertEquals(PAY, shadowOf(web).getLastLoadedUrl());
        // The cookie for the pay host carries email= followed by the stored username.
        assertTrue(CookieManager.getInstance().getCookie("http://web.service.example").contains("email=user@members.example"));

        // Following a link to the root of the pay host ends the activity with RS_PAID.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://web.service.example/");

        assertEquals(Shadowsocks.RS_PAID(), shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backReturnsPaidOnlyFromATipAddress() {
        PricingActivity activity = payAsAMember();
        // A back press on the pay page itself gives RS_BACK_PRESSED.
        activity.onBackPressed();
        assertEquals(Shadowsocks.RS_BACK_PRESSED(), shadowOf(activity).getResultCode());

        // A fresh activity is built for the second case, because the first one is already
        // finishing.
        activity = payAsAMember();
        WebView web = activity.findViewById(R.id.web);
        // Once the WebView is on a /tip address, a back press counts as paid.
        web.loadUrl("http://web.service.example/tip?order=1");
        activity.onBackPressed();
        assertEquals(Shadowsocks.RS_PAID(), shadowOf(activity).getResultCode());
    }

    @Test
    public void anSslErrorAsksBeforeGoingOn() {
        PricingActivity activity = payAsAMember();
        WebView web = activity.findViewById(R.id.web);
        final boolean[] proceeded = {false};
        // This subclass records proceed(), so the test can see that the dialog's positive button
        // lets the load continue.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }
        };

        // The handler does not proceed at once; a dialog with the invalid-certificate message
        // appears instead.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, PAY));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.notification_error_ssl_cert_invalid), shadowOf(dialog).getMessage().toString());
        // The positive button's proceed() call is seen only after the main looper is idled.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(proceeded[0]);
    }
}
