/*
 * Builds a multipart/form-data POST body and streams it straight onto an HTTP connection opened
 * through HttpConnection.open. Calls must come in order: hitHttpConnection opens the connection
 * and its output stream, then each addFormField or addFilePart call writes one part that starts
 * with the boundary line, and finish writes the closing boundary, reads the reply through
 * HttpConnection.readReply and disconnects. The connection and the stream are state shared by
 * every method, and any write before hitHttpConnection finds out still null.
 */
package utility;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * A multipart/form-data POST to the app's backend with the session headers of HttpConnection:
 * form fields and files, then finish() returns the reply body ("401" when the session is refused).
 */
public class MultipartUtility {

    private static final String LINE = "\r\n";
    /**
     * The boundary is fixed per instance from the clock, as the prefix followed by the current
     * milliseconds, and is used both in the header and before every part; a part whose content
     * contained this string would be cut there when the body is parsed.
     */
    private final String boundary = "----RetailAgent" + System.currentTimeMillis();
    private final String url;
    private final Context context;
    private HttpURLConnection connection;
    private OutputStream out;

    public MultipartUtility(String url, Context context) {
        this.url = url;
        this.context = context;
    }

    public void hitHttpConnection() throws IOException {
        connection = HttpConnection.open("POST", url, context);
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        // Request properties must be set before getOutputStream connects, which is why the
        // boundary header comes before the stream is taken.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        out = connection.getOutputStream();
    }

    private void write(String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    public void addFormField(String name, String value) throws IOException {
        write("--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE
                + "Content-Type: text/plain; charset=UTF-8" + LINE + LINE + value + LINE);
    }

    public void addFilePart(String fieldName, File file) throws IOException {
        // The type is guessed only from the file name's extension; an unknown extension gives
        // null, which falls back to application/octet-stream below.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        write("--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\""
                + file.getName() + "\"" + LINE + "Content-Type: " + (type == null ? "application/octet-stream" : type)
                + LINE + LINE);
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[4096];
            // Copies the file in 4096-byte chunks right after the part headers; the CRLF written
            // after the loop ends the part before the next boundary.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        write(LINE);
    }

    public String finish() throws IOException {
        try {
            // The closing boundary carries two trailing dashes; the stream is closed to complete
            // the request before the reply is read, and the finally disconnects even when reading
            // throws.
            write("--" + boundary + "--" + LINE);
            out.close();
            return HttpConnection.readReply(connection);
        } finally {
            connection.disconnect();
        }
    }
}
