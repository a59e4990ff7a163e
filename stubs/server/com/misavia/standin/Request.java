// Part of the stand-in backend for tests (stubs/server); run it alone: mvn -q test-compile exec:exec@standin
package com.misavia.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One HTTP request as the handlers see it. */
public final class Request {
    private static final Pattern NAME = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    public final String method;
    public final String host;
    public final String path;
    public final byte[] body;
    private final Map<String, String> query = new HashMap<>();
    private final Headers headers;
    private final List<String> groups = new ArrayList<>();
    private JsonObject json;

    public record Part(String filename, String contentType, byte[] data) {
    }

    public record Multipart(Map<String, String> fields, Map<String, Part> files) {
    }

    Request(String method, String host, String path, String rawQuery, Headers headers, byte[] body) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.headers = headers;
        this.body = body;
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    void match(Matcher m) {
        for (int i = 1; i <= m.groupCount(); i++) {
            groups.add(m.group(i));
        }
    }

    /** Capture group {@code i} (from 1) of the route's path pattern. */
    public String group(int i) {
        return groups.get(i - 1);
    }

    /** Query parameter, or null. */
    public String query(String name) {
        return query.get(name);
    }

    /** First value of a header (names are case-insensitive), or "". */
    public String header(String name) {
        String v = headers.getFirst(name);
        return v == null ? "" : v;
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as a JSON object; an empty object when the body is not one. */
    public JsonObject json() {
        if (json == null) {
            try {
                JsonElement e = JsonParser.parseString(text());
                json = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                json = new JsonObject();
            }
        }
        return json;
    }

    /** A string member of the JSON body, or null when absent, null or blank. */
    public String jsonString(String name) {
        JsonElement e = json().get(name);
        return e == null || e.isJsonNull() || e.getAsString().isBlank() ? null : e.getAsString();
    }

    /** multipart/form-data body: text fields and files by part name. */
    public Multipart multipart() {
        Map<String, String> fields = new HashMap<>();
        Map<String, Part> files = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(header("Content-Type"));
        if (!b.find()) {
            return new Multipart(fields, files);
        }
        String delim = "--" + b.group(1);
        String s = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        int at = s.indexOf(delim);
        while (at >= 0 && !s.startsWith("--", at + delim.length())) {
            int head = at + delim.length() + 2;
            int headEnd = s.indexOf("\r\n\r\n", head);
            int next = headEnd < 0 ? -1 : s.indexOf("\r\n" + delim, headEnd + 4);
            if (next < 0) {
                break;
            }
            String partHeaders = s.substring(head, headEnd);
            byte[] data = s.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = NAME.matcher(partHeaders);
            Matcher file = FILENAME.matcher(partHeaders);
            if (name.find()) {
                if (file.find()) {
                    Matcher type = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(partHeaders);
                    files.put(name.group(1), new Part(file.group(1), type.find() ? type.group(1) : "", data));
                } else {
                    fields.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            at = next + 2;
        }
        return new Multipart(fields, files);
    }
}
