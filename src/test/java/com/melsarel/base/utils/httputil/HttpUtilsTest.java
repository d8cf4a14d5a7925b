/*
 * Checks HttpUtils.conn against a local HttpServer: a JSON POST that carries the stored token, and
 * the state codes for an empty body, a slow answer, an HTTP error and a missing network. A new
 * server with /echo, /empty and /slow is started before each test and stopped after it.
 */
package com.melsarel.base.utils.httputil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpUtilsTest {
    private HttpServer server;
    private String base;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Both fields are written on the server's handler thread and read on the test thread, so they
     * are volatile.
     */
    private volatile String received;
    private volatile String receivedToken;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            received = read(exchange.getRequestBody());
            receivedToken = exchange.getRequestHeaders().getFirst("token");
            byte[] body = "{\"ret\":0,\"msg\":\"ok\"}".getBytes("utf-8");
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/empty", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.createContext("/slow", exchange -> {
            try {
                // 17 seconds is longer than the 15000 values passed to conn, so this request ends
                // with the state the test checks as a timeout.
                Thread.sleep(17000);
            } catch (InterruptedException e) {
                // end
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("utf-8");
    }

    private RetObj post(String path) {
        Map<String, Object> params = Collections.<String, Object>singletonMap("url", "http://a.example/?q=1");
        // Every call posts the same single parameter as JSON. Its value contains "/", "?" and "="
        // to show how the body is serialized.
        return HttpUtils.conn(base + path, params, context, BaseHttpUtils.jsonContentType, 15000, 15000, 1, "POST");
    }

    @Test
    public void postsJsonWithStoredTokenAndReturnsBody() {
        ConstantSharedPreference.setTokenStringValue(context, "tok-1");
        RetObj ret = post("/echo");
        assertEquals(0, ret.getState());
        assertEquals("{\"ret\":0,\"msg\":\"ok\"}", ret.getObj());
        // The parameter map arrives as a JSON object whose URL value is sent unchanged, with no
        // escaping of its slashes.
        assertEquals("{\"url\":\"http://a.example/?q=1\"}", received);
        assertEquals("tok-1", receivedToken);
    }

    @Test
    public void namesNoNetworkEmptyBodyAndTimeout() {
        // Expected states: 5 for a 200 with no body, 4 for the timeout, and 6 for /missing, which
        // the server answers with 404 because no handler is registered for it.
        assertEquals(5, post("/empty").getState());
        assertEquals(4, post("/slow").getState());
        assertEquals(6, post("/missing").getState()); // an HTTP error is a service error
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, conn returns state 2 and the message HttpTipUtil gives for 2.
        // The test does not show whether the server was contacted.
        shadowOf(cm).setActiveNetworkInfo(null);
        RetObj ret = post("/echo");
        assertEquals(2, ret.getState());
        assertEquals(HttpTipUtil.getMessage(2), ret.getMsg());
    }
}
