package com.callelio;

import android.os.Looper;

import com.callelio.config.ConfigInit;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import java.lang.reflect.Field;
import java.util.Base64;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TestSupport {
    /** The config server's answer, in the form ConfigParser reads. */
    public static String config(String proxyHost, String country, int versionCode) {
        String data = "{\"proxy\":{\"ip\":\"" + proxyHost + "\",\"port\":\"8388\",\"method\":\"aes-256-cfb\",\"onetime\":1,\"pass\":\"p\"},"
                + "\"country\":\"" + country + "\",\"config\":{\"update\":{\"versionCode\":" + versionCode
                + ",\"versionName\":\"9.9\",\"url\":\"http://web.service.example/download\"}}}";
        return "{\"status\":1,\"data\":\"" + Base64.getEncoder().encodeToString(data.getBytes()) + "\"}";
    }

    /** A local server that answers with body, standing in as the HTTP proxy for the code's own host names. */
    public static MockWebServer proxyServer(String body) throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(body));
        server.start();
        proxyTo(server.getPort());
        return server;
    }

    public static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    public static void noProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** ConfigInit keeps its rotation in statics, which outlive one test. */
    public static void configInitState(int requestIndex, int traversalIndex) throws Exception {
        ConfigInit.mConfigUrl_Request_Index = requestIndex;
        traversal().setInt(null, traversalIndex);
    }

    public static int configInitTraversal() throws Exception {
        return traversal().getInt(null);
    }

    private static Field traversal() throws Exception {
        Field field = ConfigInit.class.getDeclaredField("mConfigUrl_Traversal_Index");
        field.setAccessible(true);
        return field;
    }

    /** Runs the main looper until condition holds, for work that the code does on its own threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }
}
