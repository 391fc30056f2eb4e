package com.dravitor.android.network;

import com.dravitor.android.utils.PreferenceUtil;
import com.google.inject.Injector;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The headers NetworkClient adds, as a server on this machine receives them.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {

    private HttpServer mServer;
    private final List<HttpExchange> mRequests = new ArrayList<HttpExchange>();

    @Before
    public void startServer() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        if (System.getProperty("dravitor.api.url") == null) {
            System.setProperty("dravitor.api.url", "http://127.0.0.1:" + mServer.getAddress().getPort());
        }
        // NetworkClient reads the URL once, when it is loaded; the server must listen there.
        Field serverUrl = NetworkClient.class.getDeclaredField("SERVER_URL");
        serverUrl.setAccessible(true);
        URL url = new URL((String) serverUrl.get(null));
        assertTrue("not this machine: " + url, url.getHost().equals("127.0.0.1") || url.getHost().equals("localhost"));
        if (url.getPort() != mServer.getAddress().getPort()) {
            mServer.stop(0);
            mServer = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        }
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                mRequests.add(exchange);
                byte[] body = "[]".getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        mServer.start();
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    @Test
    public void requestsCarryTheTokenAndTheChosenAccount() {
        Injector injector = RoboGuice.getOrCreateBaseApplicationInjector(RuntimeEnvironment.getApplication());
        PreferenceUtil preferences = injector.getInstance(PreferenceUtil.class);
        NetworkClient client = injector.getInstance(NetworkClient.class);

        preferences.setDoctorId(12);
        preferences.setPatientId(1001);
        assertNull(client.getConversations().getError());
        assertNull(header(0, "Authorization"));
        assertEquals("Doctor/12", header(0, "Account"));

        preferences.setAuthToken("abc");
        preferences.setDoctorId(0);
        assertNull(client.getConversations().getError());
        assertEquals("Token token=abc", header(1, "Authorization"));
        assertEquals("Patient/1001", header(1, "Account"));
        assertEquals("/api/conversations", mRequests.get(1).getRequestURI().getPath());
    }

    private String header(int request, String name) {
        return mRequests.get(request).getRequestHeaders().getFirst(name);
    }
}
