// Part of the stand-in backend for tests (stubs/server); run it alone: mvn -q test-compile exec:exec@standin
package com.misavia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

/**
 * The backend's one in-memory state, seeded once from {@code -Dstandin.data} (stubs/server/retailer-data.json).
 * The seed's top-level sections (retailer, keys, modules, service_groups, plans, marquees, records, …) are
 * kept as live JSON; later areas add sections to the file and reach them with {@link #section}, mutating them
 * only inside {@code synchronized (State.class)}. Static members used by tests inside a Robolectric sandbox
 * return JDK types only (the sandbox has its own copy of Gson).
 */
public final class State {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Session> SESSIONS = new HashMap<>();
    private static final Map<String, String> DEVICES = new HashMap<>(); // device token -> username
    private static final List<String[]> OTPS = new ArrayList<>();       // {mobile, action, otp}; used ones removed
    private static JsonObject data;

    public record Session(String tokenType, String accessToken, String username) {
    }

    private State() {
    }

    private static JsonObject data() {
        if (data == null) {
            try {
                String file = System.getProperty("standin.data", "stubs/server/retailer-data.json");
                data = JsonParser.parseString(Files.readString(Path.of(file))).getAsJsonObject();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return data;
    }

    /** A live top-level section of the seed (null when absent). */
    public static synchronized JsonElement section(String name) {
        return data().get(name);
    }

    /** The live retailer record (login_data's flat fields, plus its password). */
    public static synchronized JsonObject retailer() {
        return data().getAsJsonObject("retailer");
    }

    public static synchronized String retailerString(String field) {
        return retailer().get(field).getAsString();
    }

    /** A credential or key from the seed's "keys" section. */
    public static synchronized String key(String name) {
        return data().getAsJsonObject("keys").get(name).getAsString();
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    /** A new session when the password is right, else null. */
    static synchronized Session login(String username, String password) {
        JsonObject r = retailer();
        if (!r.get("username").getAsString().equals(username) || !r.get("password").getAsString().equals(password)) {
            return null;
        }
        Session s = new Session("Bearer", random(24), username);
        SESSIONS.put(s.accessToken(), s);
        return s;
    }

    public static synchronized Session session(String accessToken) {
        return SESSIONS.get(accessToken);
    }

    public static synchronized boolean deviceVerified(String username, String deviceToken) {
        return username.equals(DEVICES.get(deviceToken));
    }

    public static synchronized String issueDeviceToken(String username) {
        String token = random(20);
        DEVICES.put(token, username);
        return token;
    }

    /** Sends (records) a new 6-digit OTP to a mobile number for an action. */
    public static synchronized String issueOtp(String mobile, String action) {
        String otp = String.format("%06d", RANDOM.nextInt(1_000_000));
        OTPS.add(new String[]{mobile, action, otp});
        System.out.println("[standin] OTP " + otp + " sent to " + mobile + " for " + action);
        return otp;
    }

    /** True (and the OTP is used up) when {@code otp} is the last one issued to that mobile for that action. */
    public static synchronized boolean verifyOtp(String mobile, String action, String otp) {
        for (int i = OTPS.size() - 1; i >= 0; i--) {
            String[] o = OTPS.get(i);
            if (o[0].equals(mobile) && o[1].equals(action)) {
                if (o[2].equals(otp)) {
                    OTPS.remove(i);
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /** The SMS inbox: the last OTP the server sent (to any number), or null. */
    public static synchronized String lastOtp() {
        return OTPS.isEmpty() ? null : OTPS.get(OTPS.size() - 1)[2];
    }

    /** Appends an entry (with id and created_at) to records[kind]. */
    public static synchronized void record(String kind, JsonObject entry) {
        JsonObject records = data().getAsJsonObject("records");
        if (!records.has(kind)) {
            records.add(kind, new JsonArray());
        }
        JsonArray list = records.getAsJsonArray(kind);
        entry.addProperty("id", list.size() + 1);
        entry.addProperty("created_at", LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        list.add(entry);
    }

    /** The login_data "data" object: the retailer record and the rendered modules and service groups. */
    static synchronized JsonObject loginData() {
        JsonObject d = retailer().deepCopy();
        d.remove("password");
        d.add("modules", render(data().get("modules"), null));
        d.add("service_groups", render(data().get("service_groups"), null));
        return d;
    }

    /** The pre-login service groups of the configuration reply, made from the same service_groups. */
    static synchronized JsonArray preLoginGroups() {
        JsonArray out = new JsonArray();
        for (JsonElement g : data().getAsJsonArray("service_groups")) {
            JsonObject group = g.getAsJsonObject();
            JsonArray services = new JsonArray();
            for (JsonElement s : group.getAsJsonArray("services")) {
                JsonObject service = new JsonObject();
                service.add("code", s.getAsJsonObject().get("code"));
                service.add("display_name", s.getAsJsonObject().get("display_name"));
                service.add("service_group_id", group.get("id"));
                service.add("image_path", s.getAsJsonObject().get("image_url"));
                services.add(service);
            }
            JsonObject o = new JsonObject();
            o.add("name", group.get("display_name"));
            o.add("service_group_code", group.get("code"));
            o.add("services", services);
            out.add(o);
        }
        return out;
    }

    /**
     * Copy for the wire: menu objects (under menus, service_menus, menu) and services get the seed's defaults,
     * "${name}" strings become keys.name, api_details objects and activation_workflow arrays become JSON text.
     */
    private static JsonElement render(JsonElement e, String key) {
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            e.getAsJsonArray().forEach(x -> out.add(render(x, key)));
            return out;
        }
        if (e.isJsonObject()) {
            JsonObject merged = new JsonObject();
            String kind = "menus".equals(key) || "service_menus".equals(key) || "menu".equals(key) ? "menu"
                    : "services".equals(key) ? "service" : null;
            if (kind != null) {
                data.getAsJsonObject("defaults").getAsJsonObject(kind).entrySet().forEach(d -> merged.add(d.getKey(), d.getValue()));
            }
            e.getAsJsonObject().entrySet().forEach(m -> merged.add(m.getKey(), m.getValue()));
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> m : merged.entrySet()) {
                JsonElement v = render(m.getValue(), m.getKey());
                boolean asText = !v.isJsonPrimitive() && ("api_details".equals(m.getKey()) || "activation_workflow".equals(m.getKey()));
                out.add(m.getKey(), asText ? new JsonPrimitive(v.toString()) : v);
            }
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsString().startsWith("${") && e.getAsString().endsWith("}")) {
            JsonElement k = data.getAsJsonObject("keys").get(e.getAsString().substring(2, e.getAsString().length() - 1));
            return k == null ? e : k;
        }
        return e;
    }
}
