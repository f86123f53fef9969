/*
 * Robolectric tests of ProxyProfile.updateFromRemote. It fetches the config from the stored
 * CONFIG_URL on its own thread and compares the proxy host there with the one passed in. A new
 * host is written to the proxy settings, and the main screen is started with
 * ACTION_RESTART_RUNNER; the same host changes nothing. If the config host cannot be resolved,
 * ProxyProfile asks the main screen to recover, by starting it when its flag is false and by
 * broadcasting when the flag is true.
 */
package com.callelio.profile;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.callelio.ss.Shadowsocks;
import com.callelio.ss.ShadowsocksApplication;
import com.callelio.utils.Constants;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static com.callelio.TestSupport.config;
import static com.callelio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProxyProfileTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final SharedPreferences settings = ShadowsocksApplication.settings();

    /**
     * Serves one config whose proxy is new.proxy.example and points the stored CONFIG_URL at this
     * server.
     */
    private MockWebServer configServer() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(config("new.proxy.example", "US", 1)));
        server.start();
        settings.edit().putString(Constants.Key.CONFIG_URL, server.url("/config").toString()).commit();
        return server;
    }

    @Test
    public void aNewProxyAddressIsStoredAndTheRunnerRestarted() throws Exception {
        MockWebServer server = configServer();

        ProxyProfile.updateFromRemote(app, "old.proxy.example");

        // The update runs off the main thread, so waitFor polls until a started activity appears.
        waitFor(() -> shadowApp.peekNextStartedActivity() != null);
        Intent intent = shadowApp.getNextStartedActivity();
        assertEquals(Shadowsocks.ACTION_RESTART_RUNNER(), intent.getAction());
        assertEquals(Shadowsocks.class.getName(), intent.getComponent().getClassName());
        assertEquals("new.proxy.example", settings.getString(Constants.Key.proxy, ""));
        // The port arrives as the string 8388 in the config and is stored as an int.
        assertEquals(8388, settings.getInt(Constants.Key.remotePort, 0));
        assertEquals("aes-256-cfb", settings.getString(Constants.Key.encMethod, ""));
        server.shutdown();
    }

    @Test
    public void theSameProxyAddressChangesNothing() throws Exception {
        MockWebServer server = configServer();

        ProxyProfile.updateFromRemote(app, "new.proxy.example");

        // takeRequest blocks until the request arrives. The sleep then gives the worker time to
        // act before the test checks that it did nothing.
        server.takeRequest();
        Thread.sleep(300);
        assertNull(shadowApp.peekNextStartedActivity());
        assertFalse(settings.contains(Constants.Key.proxy));
        server.shutdown();
    }

    @Test
    public void anUnknownHostAsksTheMainScreenToRecover() throws Exception {
        // The .invalid top-level domain never resolves, which forces the unknown-host path.
        settings.edit().putString(Constants.Key.CONFIG_URL, "http://unknown.invalid/config").commit();

        // With the flag false, the recovery request arrives as a started activity.
        ProxyProfile.setIsShadowsocksActivityExist(false);
        ProxyProfile.updateFromRemote(app, "old.proxy.example");
        waitFor(() -> shadowApp.peekNextStartedActivity() != null);
        assertEquals(Shadowsocks.ACTION_RECOVERY_UPDATE_PROXY(), shadowApp.getNextStartedActivity().getAction());

        // With the flag true, the same request is sent as a broadcast instead.
        ProxyProfile.setIsShadowsocksActivityExist(true);
        ProxyProfile.updateFromRemote(app, "old.proxy.example");
        waitFor(() -> !shadowApp.getBroadcastIntents().isEmpty());
        assertEquals(Shadowsocks.ACTION_RECOVERY_UPDATE_PROXY(), shadowApp.getBroadcastIntents().get(0).getAction());
    }
}
