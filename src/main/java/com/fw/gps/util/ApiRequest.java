/*
 * Each instance makes one kind of call: the constructors funnel into the private one, which fixes
 * url, id, method and the optional dialog text. The caller sets a listener, then calls execute on
 * the main thread; execute encodes the params at once, starts a worker thread that posts the body
 * and reads the whole reply, and hands the outcome back through mainHandler. On the main thread
 * the dialog is dismissed first, then either the weak-network toast or the listener runs. An
 * instance holds one progressDialog field, so a second execute on it overwrites the first dialog's
 * reference.
 */
package com.fw.gps.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.fw.xc.xkhl.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One call to a web method of the platform. The params are posted form-encoded (UTF-8) to
 * url/method on a background thread, and the reply body is handed to the listener, as text and
 * with the id given here, on the main thread. When the connection fails the user is told so and
 * no listener is called.
 */
public class ApiRequest {

    /**
     * Gets the method name and the caller's id with the body, so one listener can tell apart
     * replies of several requests.
     */
    public interface ResponseListener {
        void onResponse(String method, int id, String content);
    }

    /**
     * Used by the constructors that take no url.
     */
    private static final String DEFAULT_URL = "http://api.tracker.example:8083/ajax/openapi.asmx";

    private final Context context;
    private final String url;
    private final int id;
    private final String method;
    // null means no progress dialog
    private final String progressMessage;
    /**
     * Bound to the main looper, so the reply reaches the listener on the UI thread although the
     * request itself runs on a worker thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Read only when the reply is delivered on the main thread; when it is still null then, the
     * reply is dropped silently.
     */
    private ResponseListener listener;
    private ProgressDialog progressDialog;

    public ApiRequest(Context context, int id, boolean showProgress, String method) {
        this(context, DEFAULT_URL, id, showProgress, method);
    }

    public ApiRequest(Context context, int id, String progressMessage, String method) {
        this(context, DEFAULT_URL, id, progressMessage, method);
    }

    public ApiRequest(Context context, String url, int id, boolean showProgress, String method) {
        // true picks the standard loading text; false passes null, which turns the progress dialog
        // off.
        this(context, url, id, showProgress ? context.getString(R.string.text_loading) : null, method);
    }

    private ApiRequest(Context context, String url, int id, String progressMessage, String method) {
        this.context = context;
        this.url = url;
        this.id = id;
        this.progressMessage = progressMessage;
        this.method = method;
    }

    public void setResponseListener(ResponseListener listener) {
        this.listener = listener;
    }

    public void execute(Map<String, Object> params) {
        if (progressMessage != null) {
            // ProgressDialog.show needs the UI thread, so execute must be called from it.
            progressDialog = ProgressDialog.show(context, null, progressMessage);
        }
        // Encoded on the caller's thread before the worker starts, so later changes to the map do
        // not reach this request.
        final String body = encode(params);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String content = null;
                try {
                    // Any IOException, including the one getInputStream throws for an error
                    // status, leaves content null, which is treated as no connection.
                    content = request(body);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final String reply = content;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked so a dialog that is already gone is not dismissed a second time.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // An empty body still counts as a reply and goes to the listener; only a
                        // failed request shows the toast.
                        if (reply == null) {
                            Toast.makeText(context, R.string.text_weak_network, Toast.LENGTH_SHORT).show();
                        } else if (listener != null) {
                            listener.onResponse(method, id, reply);
                        }
                    }
                });
            }
        }).start();
    }

    private static String encode(Map<String, Object> params) {
        StringBuilder body = new StringBuilder();
        try {
            // Pairs are joined with '&' in the map's iteration order; e.g. {DeviceID=5, Model=0}
            // gives DeviceID=5&Model=0 or the other order, which form decoding does not care
            // about. An empty map gives an empty body.
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // String.valueOf turns numbers into their decimal text and a null value into the
                // four letters null; both key and value are percent-encoded.
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
        } catch (IOException e) {
            // UTF-8 is always supported
        }
        return body.toString();
    }

    private String request(String body) throws IOException {
        // The method name becomes the last path segment, e.g. url plus /GetTracking.
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "/" + method).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            // Closing the output stream finishes the body before the reply is read.
            out.close();

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The body is gathered in 4 KB chunks and decoded as UTF-8 only after the last one, so
            // a multi-byte character split across two chunks stays intact.
            while ((n = in.read(buffer)) != -1) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return reply.toString("UTF-8");
        } finally {
            // Runs on success and on failure alike, so the connection is always released.
            connection.disconnect();
        }
    }
}
