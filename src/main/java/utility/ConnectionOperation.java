/*
 * Builds each request body, either JSON text or a URL-encoded form, and hands it to post. post
 * opens the connection, writes the body and reads the reply with HttpConnection.readReply, so a
 * 401 reply also comes back here as "401". Only performPostCall adds the token header.
 */
package utility;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Plain POSTs to partner servers, without the retailer's session headers. Each returns the reply
 * body, or "" when the call fails.
 */
public class ConnectionOperation {

    /**
     * Connect and read timeouts in milliseconds, which is 30 seconds each.
     */
    private static final int TIMEOUT = 30000;

    public ConnectionOperation() {
    }

    /** JSON POST signed with the partner API's "token" header: md5(password) + md5(today) + base64(user). */
    public static String performPostCall(String url, JSONObject body, String apiUserName, String apiPassword) {
        // The middle part hashes the current date, so the token changes at each local date change
        // even when the user and password stay the same.
        String token = (CommonFunction.newMd5(apiPassword) + CommonFunction.newMd5(CommonFunction.getCurrentyyyyMMddDate())
                + Base64Encoding.encodeBase64(apiUserName)).trim();
        return post(url, body.toString(), "application/json", token);
    }

    public static String performCRMNewPostCall(String url, JSONObject body) {
        return post(url, body.toString(), "application/json", null);
    }

    /** Form-encoded POST. */
    public static String performBalPostCall(String url, Map<String, String> params) {
        // Pairs are joined with '&' in the map's iteration order. A null value is sent as empty,
        // so {a: "1 2", b: null} becomes "a=1+2&b=".
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
        return post(url, form.toString(), "application/x-www-form-urlencoded", null);
    }

    /**
     * A null token means no token header is sent. Any exception is logged and turned into "", and
     * the connection is released in finally whichever way the call ends.
     */
    private static String post(String url, String body, String contentType, String token) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            connection.setRequestProperty("Accept", "application/json");
            if (token != null) {
                connection.setRequestProperty("token", token);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            return HttpConnection.readReply(connection);
        } catch (Exception e) {
            Log.d("ConnectionOperation", "POST " + url + " failed: " + e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
