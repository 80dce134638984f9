package com.fw.gps.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Looper;

import com.fw.xc.xkhl.AppTestBase;
import com.fw.xc.xkhl.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ApiRequestTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void postsTheParamsFormEncodedToUrlSlashMethodAndAnswersOnTheMainThreadWithTheId() throws Exception {
        String[] received = new String[3];
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            received[0] = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            received[1] = exchange.getRequestHeaders().getFirst("Content-Type");
            received[2] = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            byte[] reply = "{\"state\":0}".getBytes(UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        http.start();
        List<String> replies = new ArrayList<>();
        try {
            ApiRequest request = new ApiRequest(app, "http://127.0.0.1:" + http.getAddress().getPort() + "/api.asmx", 7, false, "GetThing");
            request.setResponseListener((method, id, content) ->
                    replies.add(method + " " + id + " " + content + " " + (Looper.myLooper() == Looper.getMainLooper())));
            HashMap<String, Object> params = new HashMap<>();
            params.put("Name", "京A 1&2");
            request.execute(params);
            waitFor(() -> !replies.isEmpty());
        } finally {
            http.stop(0);
        }
        assertEquals("POST /api.asmx/GetThing", received[0]);
        assertTrue(received[1].startsWith("application/x-www-form-urlencoded"));
        assertEquals("Name=" + URLEncoder.encode("京A 1&2", "UTF-8"), received[2]);
        assertEquals("GetThing 7 {\"state\":0} true", replies.get(0));
    }

    @Test
    public void aFailedConnectionTellsTheUserAndCallsNoListener() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        ApiRequest request = new ApiRequest(app, "http://127.0.0.1:" + port + "/api.asmx", 1, false, "GetThing");
        request.setResponseListener((method, id, content) -> fail("listener called"));
        request.execute(new HashMap<>());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.text_weak_network), ShadowToast.getTextOfLatestToast());
    }
}
