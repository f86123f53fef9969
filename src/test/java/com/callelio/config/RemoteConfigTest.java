/*
 * Robolectric tests of the remote config path. They cover ConfigParser's rejection and decoding,
 * ConfigInit's handling of an empty URL entry and of network failures, and MSBVersionUpdater's
 * country storage and update dialog. Each test runs against a real Shadowsocks activity.
 * ConfigInit keeps its rotation counters in statics, so setUp resets them and tearDown clears the
 * proxy properties.
 */
package com.callelio.config;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.callelio.profile.RemoteConfigData;
import com.callelio.ss.Shadowsocks;
import com.callelio.ss.ShadowsocksApplication;
import com.callelio.utils.Constants;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;

import versionupdater.MSBVersionUpdater;

import static com.callelio.TestSupport.config;
import static com.callelio.TestSupport.configInitState;
import static com.callelio.TestSupport.configInitTraversal;
import static com.callelio.TestSupport.noProxy;
import static com.callelio.TestSupport.proxyTo;
import static com.callelio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private Shadowsocks activity;
    private SharedPreferences settings;

    @Before
    public void setUp() throws Exception {
        // The traversal index is set to 4 before the activity is built, so the ConfigInit.init run
        // by onCreate starts at the cap that the retry test waits for. Both indexes are then reset
        // to 0 for the test itself.
        configInitState(0, 4);
        activity = Robolectric.buildActivity(Shadowsocks.class).setup().get();
        settings = ShadowsocksApplication.settings();
        configInitState(0, 0);
    }

    @After
    public void tearDown() {
        // Clears the properties set by proxyTo, so later tests connect directly.
        noProxy();
    }

    @Test
    public void parseRejectsBadJsonAndStatusZeroAndReadsTheData() {
        assertNull(ConfigParser.parse("not json {"));
        // Status 0 yields null even though a data field is present.
        assertNull(ConfigParser.parse("{\"status\":0,\"data\":\"\"}"));

        // config() puts the payload as Base64 in the data field. parse decodes it into proxy,
        // country and config.update.
        RemoteConfigData data = ConfigParser.parse(config("proxy.example", "DE", 5));
        assertEquals("proxy.example", data.proxy.ip);
        assertEquals("DE", data.country);
        assertEquals(5, data.config.update.versionCode);
    }

    @Test
    public void anEmptyConfigUrlEntryStopsInit() {
        String entry = Constants.CONFIG_URL[0];
        // CONFIG_URL is a shared static array, so the first entry is blanked only for this call
        // and restored in finally.
        Constants.CONFIG_URL[0] = "";
        try {
            ConfigInit.init(activity);
        } finally {
            Constants.CONFIG_URL[0] = entry;
        }
        // An empty entry stops init before it advances the request index or writes a CONFIG_URL.
        assertEquals(0, ConfigInit.mConfigUrl_Request_Index);
        assertFalse(settings.contains(Constants.Key.CONFIG_URL));
    }

    @Test
    public void networkErrorsRetryThroughInitUpToItsCap() throws Exception {
        int closedPort;
        // Binding port 0 gets a free port, and closing the socket leaves it unused, so connections
        // through a proxy on that port are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        proxyTo(closedPort);

        ConfigInit.init(activity);

        // The retries run on ConfigInit's own threads, so waitFor pumps the main looper until the
        // traversal index reaches 4.
        waitFor(() -> configInitTraversal() == 4);
        // Once the retries stop, the sandbox URL is the stored CONFIG_URL. No country was saved,
        // because no response was ever parsed.
        assertEquals("http://sandbox.example/api/android/config", settings.getString(Constants.Key.CONFIG_URL, ""));
        assertFalse(settings.contains(Constants.Key.LOCAL_COUNTRY));
    }

    @Test
    public void aNewerVersionIsOfferedAndTheCountryKept() throws Exception {
        MockWebServer server = new MockWebServer();
        // The server answers the first check with versionCode 2 and the second with versionCode 1.
        server.enqueue(new MockResponse().setBody(config("proxy.example", "DE", 2)));
        server.enqueue(new MockResponse().setBody(config("proxy.example", "DE", 1)));
        server.start();
        ConfigInit.sVersionUpdaterUrl = server.url("/config").toString();

        // Robolectric runs the test on the main thread, so runOnUiThread runs at once and the
        // dialog exists when the call returns.
        new MSBVersionUpdater(activity).executeVersionCheck();
        assertEquals("DE", settings.getString(Constants.Key.LOCAL_COUNTRY, ""));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://web.service.example/download", download.getDataString());

        // The installed version (versionCode 1) is not offered
        new MSBVersionUpdater(activity).executeVersionCheck();
        // The same latest dialog shows that no new dialog was built for the second answer.
        assertSame(dialog, ShadowAlertDialog.getLatestDialog());
        server.shutdown();
    }
}
