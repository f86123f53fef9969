/*
 * Robolectric tests of LoginActivity's WebView pages and the JavaScript bridges they register.
 * With no stored username, the login page loads with a width parameter and a loginapi bridge, and
 * a successful login stores the user and switches to the member page with a memberapi bridge. With
 * a stored username, the member page loads at once; its bridge updates the stored fields, opens
 * pricing for a result and logs out. After each bridge call that posts work, the main looper is
 * idled before the WebView's last URL is checked.
 */
package com.callelio.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.callelio.pricing.PricingActivity;
import com.callelio.ss.R;
import com.callelio.ss.Shadowsocks;
import com.callelio.ss.ShadowsocksApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static final String MEMBER_PAGE = "file:///android_asset/pages/member.html";

    private final SharedPreferences settings = ShadowsocksApplication.settings();

    /**
     * The shadow exposes the last loaded URL and the JavaScript interfaces registered on the
     * activity's WebView.
     */
    private ShadowWebView web(LoginActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web));
    }

    /**
     * Runs work posted to the main thread, such as bridge callbacks that load javascript: URLs.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginStoresTheUserAndSwitchesToTheMemberPage() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowWebView web = web(activity);
        // The login URL carries the login_html_width dimension, in pixels, as the w parameter.
        int width = activity.getResources().getDimensionPixelSize(R.dimen.login_html_width);
        assertEquals("file:///android_asset/pages/login.html?w=" + width, web.getLastLoadedUrl());
        AndroidJavascript api = (AndroidJavascript) web.getJavascriptInterface("loginapi");

        // locale(key) answers by loading javascript:locale with the key and the app's string for
        // it, here 'Password'.
        api.locale("password");
        idle();
        assertEquals("javascript:locale('password', 'Password')", web.getLastLoadedUrl());

        // The end time 1800000000 is stored as u_ended and read back as a long. The activity then
        // loads the member page and registers memberapi.
        api.loginSuccesfully("user@members.example", "7", "1", "1", 1800000000L, "1", "c", "us");
        idle();
        assertEquals("user@members.example", settings.getString("username", ""));
        assertEquals(1800000000L, settings.getLong("u_ended", 0));
        assertEquals(MEMBER_PAGE, web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("memberapi") instanceof AndroidJavascriptMember);
    }

    @Test
    public void aRefusedLoginReturnsLoginFail() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        ((AndroidJavascript) web(activity).getJavascriptInterface("loginapi")).loginFail();

        // The result code is set and the activity finishes within the call, since the test checks
        // both without idling.
        assertEquals(Shadowsocks.RS_LOGIN_FAIL(), shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theMemberPageShowsUpdatesAndLogsOut() {
        // A stored username makes the activity open the member page directly.
        settings.edit().putString("username", "user@members.example").putString("u_mid", "7").commit();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowWebView web = web(activity);
        assertEquals(MEMBER_PAGE, web.getLastLoadedUrl());
        AndroidJavascriptMember api = (AndroidJavascriptMember) web.getJavascriptInterface("memberapi");

        // When the member page finishes loading, javascript:init is called with the username and
        // member id as single-quoted arguments.
        web.getWebViewClient().onPageFinished(activity.findViewById(R.id.web), MEMBER_PAGE);
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:init('user@members.example', '7', "));

        // The new username contains an apostrophe, and the next init escapes it as \' inside its
        // quoted argument.
        api.updateInfo("8", "1", "o'neil@members.example", "2", 1800000000L, "c", "1", "gb");
        idle();
        assertEquals("8", settings.getString("u_mid", ""));
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:init('o\\'neil@members.example', '8', "));

        // pricing() starts PricingActivity for a result. Receiving RS_PAID then reloads the member
        // page with checkPay=true.
        api.pricing();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pricing = shadow.getNextStartedActivityForResult();
        assertEquals(PricingActivity.class.getName(), pricing.intent.getComponent().getClassName());
        shadow.receiveResult(pricing.intent, Shadowsocks.RS_PAID(), new Intent());
        assertEquals(MEMBER_PAGE + "?checkPay=true", web.getLastLoadedUrl());

        // After logout the cookie for the member host must be gone, together with the stored
        // username and end time. The result is RS_LOGOUT and the activity finishes.
        CookieManager.getInstance().setCookie("http://members.service.example", "mid=8");
        api.logout();
        assertFalse(settings.contains("username"));
        assertFalse(settings.contains("u_ended"));
        assertNull(CookieManager.getInstance().getCookie("http://members.service.example"));
        assertEquals(Shadowsocks.RS_LOGOUT(), shadow.getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCheckPayActionAsksForThePayment() {
        settings.edit().putString("username", "user@members.example").commit();
        // With a logged-in user, the checkPay action on the start intent makes the activity open
        // the member page with checkPay=true straight away.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).setAction("checkPay");

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

        assertEquals(MEMBER_PAGE + "?checkPay=true", web(activity).getLastLoadedUrl());
    }
}
