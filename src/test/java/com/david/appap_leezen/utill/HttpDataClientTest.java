package com.david.appap_leezen.utill;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpDataClientTest {

    private HttpServer server;
    private String url;
    private final HttpDataClient client = new HttpDataClient();

    /** Answers 200 to a GET and 422 to anything else, echoing method, path, query, headers and body. */
    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String method = exchange.getRequestMethod();
            byte[] answer = (method + " " + exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery()
                    + " " + exchange.getRequestHeaders().getFirst("Authorization")
                    + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " " + new String(exchange.getRequestBody().readAllBytes(), UTF_8)).getBytes(UTF_8);
            exchange.sendResponseHeaders(method.equals("GET") ? 200 : 422, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/stores";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getWithParamsAndHeader() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("start_date", "2024-01-01 10:00:00");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer abc");
        Request request = client.setRequestBuilder(HttpDataClient.ClintType.GET, null, client.createGetParamURL(url, params));
        Listener listener = send(client.addRequestMultiExtraHeader(request, headers));

        assertEquals(200, listener.code);
        assertEquals("stores", listener.tag);
        assertEquals("GET /v1/stores?start_date=2024-01-01 10:00:00 Bearer abc null ", listener.body);
    }

    @Test
    public void jsonPostAnsweredWithErrorStatus() throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", "S1");
        Request request = client.setRequestBuilder(HttpDataClient.ClintType.POST,
                client.createJsonRequestBody(new JsonToData<>().setMapToJson(map)), url);
        Listener listener = send(request);

        assertEquals(422, listener.code);
        assertEquals("POST /v1/stores?null null application/json; charset=utf-8 {\"id\":\"S1\"}", listener.body);
    }

    @Test
    public void closedPortReachesOnFailure() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Listener listener = send(client.setRequestBuilder(HttpDataClient.ClintType.GET, null, "http://127.0.0.1:" + port + "/"));

        assertNotNull(listener.failure);
        assertEquals(0, listener.code);
    }

    /** Starts the request and runs the main looper until the listener was called. */
    private Listener send(Request request) throws InterruptedException {
        Listener listener = new Listener();
        new HttpDataClient.Builder().setRequest(request).setOnClientListener(listener).setTag("stores").start();
        long end = System.currentTimeMillis() + 10000;
        while (!listener.called && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(listener.called);
        assertTrue(listener.onMainThread);
        return listener;
    }

    private static class Listener implements OnClientListener {
        boolean called, onMainThread;
        int code;
        String tag, body, failure;

        @Override
        public void onFailure(String message) {
            failure = message;
            done();
        }

        @Override
        public void onResponse(Response response, String tag, String body) {
            code = response.code();
            this.tag = tag;
            this.body = body;
            done();
        }

        @Override
        public void getRequest(String tag, String request) {
        }

        private void done() {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            called = true;
        }
    }
}
