/*
 * The four static verbs and OpenHttpConnection all pass through call, which opens the connection
 * through open, writes a JSON body when there is one, and reads through readReply, which
 * ConnectionOperation also uses. Headers are read from the stored session at the moment of each
 * call, so a token saved after login applies to the next request. Callers compare the result with
 * "401" to detect a refused session.
 */
package utility;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP calls to the app's own backend with the session headers: Authorization
 * ("type token"), X-Device-Token and JSON Accept/Content-Type. Every call returns the reply body
 * whatever the status, "401" when the session is refused, and "" (never null) when the call
 * itself fails.
 */
public class HttpConnection {

    private static final int TIMEOUT = 30000;

    /**
     * A null body is sent as "{}", so POST and PUT always carry a JSON body.
     */
    public static String performPostCall(String url, JSONObject body, Context context) {
        return call("POST", url, body == null ? "{}" : body.toString(), context);
    }

    public static String performPutCall(String url, JSONObject body, Context context) {
        return call("PUT", url, body == null ? "{}" : body.toString(), context);
    }

    public static String performTransactionGetCall(String url, Context context) {
        return call("GET", url, null, context);
    }

    public static String performDeleteCall(String url, Context context) {
        return call("DELETE", url, null, context);
    }

    /** GET without session headers. */
    public String OpenHttpConnection(String url) {
        return call("GET", url, null, null);
    }

    /** Opens a connection that carries the session headers of the logged-in retailer. */
    static HttpURLConnection open(String method, String url, Context context) throws java.io.IOException {
        // The URL is trimmed first, so stray spaces around it do not break parsing.
        HttpURLConnection connection = (HttpURLConnection) new URL(url.trim()).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setRequestProperty("Accept", "application/json");
        // Without a context, as in OpenHttpConnection, no session headers are sent. With one,
        // Authorization is only set when a token is stored, while X-Device-Token is always set,
        // even when empty.
        if (context != null) {
            String auth = CommonFunction.getAuthToken(context);
            if (!TextUtils.isEmpty(auth)) {
                connection.setRequestProperty("Authorization", auth);
            }
            connection.setRequestProperty("X-Device-Token", CommonFunction.getXDeviceToken(context));
        }
        return connection;
    }

    static String call(String method, String url, String body, Context context) {
        HttpURLConnection connection = null;
        try {
            connection = open(method, url, context);
            // GET and DELETE pass a null body, so no output stream is opened and no Content-Type
            // is set for them.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            return readReply(connection);
        } catch (Exception e) {
            Log.d("HttpConnection", method + " " + url + " failed: " + e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The body of any reply, or "401" for an unauthorized one. */
    static String readReply(HttpURLConnection connection) throws java.io.IOException {
        // A 401 is reported before any body is read, so its text is never returned.
        int code = connection.getResponseCode();
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            return "401";
        }
        // Codes of 400 and above carry their text on the error stream. When there is none, the
        // result is "".
        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop, and every chunk is
            // decoded as UTF-8 once all bytes are in.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
