/*
 * Robolectric tests of the Shadowsocks main activity. They cover how starting it runs ConfigInit
 * and loads the account-check page, and how the page's accountcheckapi callbacks reach the account
 * line and the stored trial end. They also check that the bypass route follows the stored country,
 * and that actions, broadcasts and a login result restart work. All tests share the app's settings
 * preferences and static state such as ConfigInit.sInited, which they set before acting and read
 * afterwards. quietStart keeps ConfigInit off the network where a test needs no server.
 */
package com.callelio.ss;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.callelio.config.ConfigInit;
import com.callelio.login.JavascriptAccountCheck;
import com.callelio.login.LoginActivity;
import com.callelio.pricing.PricingActivity;
import com.callelio.profile.ProxyProfile;
import com.callelio.settings.AboutActivity;
import com.callelio.utils.Constants;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static com.callelio.TestSupport.config;
import static com.callelio.TestSupport.configInitState;
import static com.callelio.TestSupport.noProxy;
import static com.callelio.TestSupport.proxyServer;
import static com.callelio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShadowsocksTest {
    /**
     * Asset URL the activity loads into the account-check WebView; both the start test and the
     * login-result test compare against it.
     */
    private static final String ACCOUNT_CHECK_PAGE = "file:///android_asset/pages/accountcheck.html";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences the app reads and writes, so tests seed their inputs here and read
     * results back from here.
     */
    private final SharedPreferences settings = ShadowsocksApplication.settings();

    @After
    public void tearDown() {
        // JUnit runs this after every test, even one whose assertion threw, so noProxy runs
        // whatever the outcome.
        noProxy();
    }

    /** Builds the main screen with ConfigInit past its cap, so it starts no network work. */
    private ActivityController<Shadowsocks> quietStart(Intent intent) throws Exception {
        configInitState(0, 4);
        return Robolectric.buildActivity(Shadowsocks.class, intent).setup();
    }

    private WebView accountCheck(Shadowsocks activity) {
        return activity.findViewById(R.id.account_check);
    }

    @Test
    public void startRunsConfigInitAndTheAccountCheckAndOpensTheScreens() throws Exception {
        MockWebServer server = proxyServer(config("proxy.example", "US", 1));
        // State (0, 0), unlike the one quietStart sets, lets ConfigInit go to the network, which
        // here is the mock server.
        configInitState(0, 0);
        // The manifest's launcher intent, so the activity starts the way a launch from the home
        // screen would start it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<Shadowsocks> controller = Robolectric.buildActivity(Shadowsocks.class, launch).setup();
        Shadowsocks activity = controller.get();

        // True while the activity lives; the destroy at the end of the test checks that it goes
        // back to false.
        assertTrue(ProxyProfile.isShadowsocksActivityExist());
        assertEquals(ACCOUNT_CHECK_PAGE, shadowOf(accountCheck(activity)).getLastLoadedUrl());
        assertTrue(shadowOf(accountCheck(activity)).getJavascriptInterface("accountcheckapi") instanceof JavascriptAccountCheck);

        // ConfigInit, the version check and the bypass country, through the config server's address
        waitFor(() -> "bypass-United-States-of-America".equals(settings.getString(Constants.Key.route, null)));
        // takeRequest gives the first request the mock received; its Host header shows the request
        // was addressed to the config server's host and reached the mock only as a proxy.
        assertEquals("sandbox.example", server.takeRequest().getHeader("Host"));
        assertEquals("http://sandbox.example/api/android/config", settings.getString(Constants.Key.CONFIG_URL, ""));
        assertEquals("US", settings.getString(Constants.Key.LOCAL_COUNTRY, ""));

        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.account).performClick();
        // Each button starts its screen for a result with its own request code;
        // getNextStartedActivityForResult hands back started intents in order, one per call.
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(Shadowsocks.REQUEST_LOGIN(), login.requestCode);
        activity.findViewById(R.id.pricing).performClick();
        ShadowActivity.IntentForResult pricing = shadow.getNextStartedActivityForResult();
        assertEquals(PricingActivity.class.getName(), pricing.intent.getComponent().getClassName());
        assertEquals(Shadowsocks.REQUEST_PRICING(), pricing.requestCode);
        activity.findViewById(R.id.about).performClick();
        // About is started without a result, so it is read with getNextStartedActivity.
        assertEquals(AboutActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        controller.destroy();
        assertFalse(ProxyProfile.isShadowsocksActivityExist());
        server.shutdown();
    }

    @Test
    public void accountCheckResultsReachTheScreen() throws Exception {
        Shadowsocks activity = quietStart(null).get();
        JavascriptAccountCheck api = (JavascriptAccountCheck) shadowOf(accountCheck(activity)).getJavascriptInterface("accountcheckapi");
        TextView info = activity.findViewById(R.id.account_info);
        // Seconds, the unit the callbacks and u_ended use.
        long created = java.lang.System.currentTimeMillis() / 1000;

        // A member with no end yet gets the trial's end, three days after creation
        api.updateAccountInfo("7", "1", "user@members.example", "1", 0, "", "1", "us", created);
        shadowOf(Looper.getMainLooper()).idle();
        // Three days are 259200 seconds, so a creation time of 1000000 gives u_ended 1259200.
        assertEquals(created + 3 * 24 * 60 * 60, settings.getLong("u_ended", 0));
        assertTrue(info.getText().toString().startsWith("user@members.example, valid until "));

        // An error replaces the whole account line with the error string.
        api.accountError();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.account_error), info.getText().toString());

        // A guest whose end has passed: expired, and pricing opens
        settings.edit().remove("username").putLong("u_ended", created - 1).commit();
        api.updateGuestUser("8", "0", "0", "", created);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.account_expired), ShadowToast.getTextOfLatestToast());
        // Expiry both shows a toast and opens pricing for a result.
        ShadowActivity.IntentForResult pricing = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PricingActivity.class.getName(), pricing.intent.getComponent().getClassName());
        assertTrue(info.getText().toString().startsWith(activity.getString(R.string.account_guest) + ", valid until "));
    }

    @Test
    public void anUnknownCountryKeepsNoRoute() throws Exception {
        Shadowsocks activity = quietStart(null).get();
        // XX is a code for which no country name is found; the route holds an older bypass value
        // to see whether it survives.
        settings.edit().putString(Constants.Key.route, "bypass-Yemen").putString(Constants.Key.LOCAL_COUNTRY, "XX").commit();

        // Sends the handler's message directly, without ConfigInit, so only the route update runs.
        activity.updateUIHandler().sendEmptyMessage(Shadowsocks.UPDATE_BYPASS_COUNTRY());
        shadowOf(Looper.getMainLooper()).idle();

        // The route is removed outright rather than left at bypass-Yemen.
        assertNull(settings.getString(Constants.Key.route, null));
    }

    @Test
    public void actionsRestartTheRunnerAndRunConfigInitAgain() throws Exception {
        // Saved before start, so the restart the launch intent asks for has a server and a port to
        // log.
        settings.edit().putString(Constants.Key.proxy, "proxy.example").putInt(Constants.Key.remotePort, 8388).commit();
        ActivityController<Shadowsocks> controller = quietStart(
                new Intent(app, Shadowsocks.class).setAction(Shadowsocks.ACTION_RESTART_RUNNER()));
        // The first ProxyRunner log line carries host:port, which shows the restart ran during
        // setup with the saved profile.
        assertTrue(ShadowLog.getLogsForTag("ProxyRunner").get(0).msg.contains("proxy.example:8388"));

        // Cleared first, so the assertion after each trigger proves a fresh ConfigInit run.
        ConfigInit.sInited = false;
        app.sendBroadcast(new Intent(Shadowsocks.ACTION_RECOVERY_UPDATE_PROXY()));
        // The broadcast reaches the activity's receiver only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ConfigInit.sInited);

        ConfigInit.sInited = false;
        controller.newIntent(new Intent(app, Shadowsocks.class).setAction(Shadowsocks.ACTION_RECOVERY_UPDATE_PROXY()));
        // The action is handled during newIntent itself, with no looper idling needed.
        assertTrue(ConfigInit.sInited);
    }

    @Test
    public void aResultFromLoginRunsTheAccountCheckAgain() throws Exception {
        Shadowsocks activity = quietStart(null).get();
        WebView check = accountCheck(activity);
        // Loading a blank page first means the check below passes only if the result reloads the
        // account-check page.
        check.loadUrl("about:blank");

        activity.findViewById(R.id.account).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // receiveResult matches the started intent's request code and hands RS_LOGOUT to the
        // activity's result handling.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Shadowsocks.RS_LOGOUT(), new Intent());

        assertEquals(ACCOUNT_CHECK_PAGE, shadowOf(check).getLastLoadedUrl());
    }
}
