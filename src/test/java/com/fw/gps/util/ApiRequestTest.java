/*
 * Checks that ApiRequest, when its connection is refused, shows the weak-network toast and never
 * reaches its response listener.
 */
package com.fw.gps.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.fw.xc.xkhl.AppTestBase;
import com.fw.xc.xkhl.R;

import java.net.ServerSocket;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ApiRequestTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aFailedConnectionTellsTheUserAndCallsNoListener() throws Exception {
        int port;
        // Port 0 makes the OS pick a free port; closing the socket right away leaves a port on
        // which nothing listens, so the request fails quickly.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        ApiRequest request = new ApiRequest(app, "http://127.0.0.1:" + port + "/api.asmx", 1, false, "GetThing");
        request.setResponseListener((method, id, content) -> fail("listener called"));
        request.execute(new HashMap<>());
        // waitFor idles the main looper until some toast has been shown.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.text_weak_network), ShadowToast.getTextOfLatestToast());
    }
}
