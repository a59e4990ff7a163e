// Part of the stand-in backend for tests (stubs/server); run it alone: mvn -q test-compile exec:exec@standin
package com.misavia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;

/**
 * Endpoints of the area: passwords, notifications and push, web screens. Its state is the seed's
 * "account" section: the transaction password and the retailer's notifications.
 */
public final class AccountRoutes {
    /** The app's password rule (CommonFunction.validatePassword, ForgotLoginPasswordActivity). */
    private static final Pattern STRONG = Pattern.compile("^(?=.*[A-Z])(?=.*[a-z])(?=.*\\d)(?=.*\\W)[A-Za-z\\d$@$!%*?&]{8,15}");
    private static final String RESET_PASSWORD = "RESET_PASSWORD", RESET_TXN_PASSWORD = "RESET_TRANSACTION_PASSWORD";
    private static final Set<String> REPORTS = Set.of("TrReport", "salesReport", "partyledger", "summarizedledger", "Insurancereport");

    private AccountRoutes() {
    }

    static void register(Router r) {
        r.post("/api/v1/change_password/(login|transaction)", AccountRoutes::changePassword);
        r.get("/api/v1/reset_password/([^/]+)/send_otp\\s*", AccountRoutes::forgotSendOtp);
        r.post("/api/v1/reset_password/([^/]+)", AccountRoutes::forgotReset);
        r.get("/api/v1/retailer/reset_transaction_password/send_otp", AccountRoutes::txnSendOtp);
        r.post("/api/v1/retailer/reset_transaction_password", AccountRoutes::txnReset);
        r.get("/api/v1/notifications", AccountRoutes::notifications);
        r.get("/api/v1/unread_notifications", AccountRoutes::unread);
        r.add("PUT", "/api/v1/read_mark_notification/([^/]+)", AccountRoutes::markRead);
        r.add("DELETE", "/api/v1/notifications/delete_all", AccountRoutes::deleteAll);
        synchronized (State.class) {
            for (JsonElement m : State.section("modules").getAsJsonArray()) {
                JsonElement extra = account().getAsJsonObject("module_menus").get(m.getAsJsonObject().get("name").getAsString());
                if (extra != null) {
                    m.getAsJsonObject().getAsJsonArray("menus").addAll(extra.getAsJsonArray());
                }
            }
        }
        // a page for every web URL the server hands out (menus, service menus, the workflow URL)
        Set<String> paths = new LinkedHashSet<>();
        collectWebPaths(State.section("modules"), paths);
        collectWebPaths(State.section("service_groups"), paths);
        paths.add(URI.create(State.retailerString("workflow_url_for_mobile")).getPath());
        for (String path : paths) {
            r.get(Pattern.quote(path), AccountRoutes::page);
            r.post(Pattern.quote(path), AccountRoutes::page);
        }
    }

    private static JsonObject account() {
        return State.section("account").getAsJsonObject();
    }

    private static String now() {
        return LocalDateTime.now().withNano(0).toString().replace('T', ' ');
    }

    /** The app's validation reply: "Invalid inputs." with the first message of each field. */
    private static Response invalid(Map<String, String> errors) {
        JsonObject v = new JsonObject();
        errors.forEach((field, message) -> {
            JsonArray a = new JsonArray();
            a.add(message);
            v.add(field, a);
        });
        return Response.error(422, "VALIDATION_ERROR", "Invalid inputs.", v);
    }

    /** Checks a new password; puts its error under {@code field}. */
    private static void checkNew(String password, String field, Map<String, String> errors) {
        if (password == null) {
            errors.put(field, "The " + field.replace('_', ' ') + " field is required.");
        } else if (!STRONG.matcher(password).matches()) {
            errors.put(field, "The " + field.replace('_', ' ') + " must be 8 to 15 characters with upper and lower case letters, a digit and a special character.");
        }
    }

    // ---- passwords ----

    private static Response changePassword(Request r) {
        Auth.requireVerifiedDevice(r);
        boolean login = r.group(1).equals("login");
        String oldPassword = r.jsonString("old_password"), newPassword = r.jsonString("new_password");
        Map<String, String> errors = new HashMap<>();
        synchronized (State.class) {
            String current = login ? State.retailerString("password") : account().get("transaction_password").getAsString();
            if (!current.isEmpty() && oldPassword == null) {
                errors.put("old_password", "The old password field is required.");
            } else if (!current.isEmpty() && !current.equals(oldPassword)) {
                errors.put("old_password", "The old password is incorrect.");
            }
            checkNew(newPassword, "new_password", errors);
            if (!errors.isEmpty()) {
                return invalid(errors);
            }
            if (login) {
                State.retailer().addProperty("password", newPassword);
                State.retailer().addProperty("reset_password_required", "0");
            } else {
                account().addProperty("transaction_password", newPassword);
                State.retailer().addProperty("transaction_password_updated_at", now());
            }
        }
        return Response.success("Your " + (login ? "login" : "transaction") + " password has been changed.");
    }

    private static Response forgotSendOtp(Request r) {
        String mobile = r.group(1);
        if (!mobile.equals(State.retailerString("contact_no"))) {
            return Response.error(404, "NOT_FOUND", "No account is registered with this mobile number.");
        }
        State.issueOtp(mobile, RESET_PASSWORD);
        return Response.success("An OTP has been sent to your mobile number ending " + mobile.substring(mobile.length() - 4) + ".");
    }

    /** Checks OTP and new password of a reset, then stores the password with {@code store}. */
    private static Response reset(Request r, String mobile, String action, Function<String, String> store) {
        Map<String, String> errors = new HashMap<>();
        String otp = r.jsonString("otp"), password = r.jsonString("password");
        checkNew(password, "password", errors);
        if (otp == null) {
            errors.put("otp", "The otp field is required.");
        } else if (errors.isEmpty() && !State.verifyOtp(mobile, action, otp)) {
            errors.put("otp", "The OTP is wrong or has expired.");
        }
        if (!errors.isEmpty()) {
            return invalid(errors);
        }
        synchronized (State.class) {
            return Response.success(store.apply(password));
        }
    }

    private static Response forgotReset(Request r) {
        String mobile = r.group(1);
        if (!mobile.equals(r.jsonString("mobile_number")) || !mobile.equals(State.retailerString("contact_no"))) {
            return invalid(Map.of("mobile_number", "The mobile number is not registered."));
        }
        return reset(r, mobile, RESET_PASSWORD, password -> {
            State.retailer().addProperty("password", password);
            return "Your password has been reset. Please log in with the new password.";
        });
    }

    private static Response txnSendOtp(Request r) {
        Auth.requireVerifiedDevice(r);
        String mobile = State.retailerString("contact_no");
        State.issueOtp(mobile, RESET_TXN_PASSWORD);
        return Response.success("An OTP has been sent to your mobile number ending " + mobile.substring(mobile.length() - 4) + ".");
    }

    private static Response txnReset(Request r) {
        Auth.requireVerifiedDevice(r);
        return reset(r, State.retailerString("contact_no"), RESET_TXN_PASSWORD, password -> {
            account().addProperty("transaction_password", password);
            State.retailer().addProperty("transaction_password_updated_at", now());
            return "Your transaction password has been reset.";
        });
    }

    /** As an administrator would: the retailer must change the login password at the next login. */
    public static void expireLoginPassword() {
        synchronized (State.class) {
            State.retailer().addProperty("reset_password_required", "1");
        }
    }

    // ---- notifications and push ----

    private static void requireUser(Request r) {
        Auth.requireVerifiedDevice(r);
        if (!State.retailerString("user_id").equals(r.query("sgs_user_id"))) {
            throw Response.error(403, "FORBIDDEN", "These notifications belong to another user.").halt();
        }
    }

    private static Response list(JsonArray rows, int page, int perPage) {
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(rows.size(), page * perPage); i++) {
            data.add(rows.get(i).deepCopy());
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("total", rows.size());
        meta.addProperty("current_page", page);
        meta.addProperty("per_page", perPage);
        meta.addProperty("last_page", Math.max(1, (rows.size() + perPage - 1) / perPage));
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.add("meta", meta);
        return Response.json(200, o);
    }

    /** Newest first. */
    private static Response notifications(Request r) {
        requireUser(r);
        int page = r.query("current_page") == null ? 1 : Integer.parseInt(r.query("current_page"));
        synchronized (State.class) {
            return list(account().getAsJsonArray("notifications"), page, account().get("per_page").getAsInt());
        }
    }

    private static Response unread(Request r) {
        requireUser(r);
        JsonArray rows = new JsonArray();
        synchronized (State.class) {
            account().getAsJsonArray("notifications").forEach(n -> {
                if (n.getAsJsonObject().get("read_at").isJsonNull()) {
                    rows.add(n);
                }
            });
            return list(rows, 1, Math.max(1, rows.size()));
        }
    }

    private static Response markRead(Request r) {
        requireUser(r);
        synchronized (State.class) {
            for (JsonElement n : account().getAsJsonArray("notifications")) {
                if (n.getAsJsonObject().get("id").getAsString().equals(r.group(1))) {
                    if (n.getAsJsonObject().get("read_at").isJsonNull()) {
                        n.getAsJsonObject().addProperty("read_at", now());
                    }
                    return Response.success("The notification is marked as read.");
                }
            }
        }
        return Response.error(404, "NOT_FOUND", "No such notification.");
    }

    private static Response deleteAll(Request r) {
        requireUser(r);
        if (!State.retailerString("misavia_party_code").equals(r.query("party_code"))) {
            return Response.error(403, "FORBIDDEN", "The party code does not match.");
        }
        synchronized (State.class) {
            account().add("notifications", new JsonArray());
        }
        return Response.success("All notifications have been deleted.");
    }

    /**
     * A new notification for the retailer (newest first in the list). Returns the push message's data sent to the
     * devices registered for push (records.fcm_registrations; target_type, location, title, body, event), or null when
     * none is.
     */
    public static Map<String, String> notifyRetailer(String event, String title, String text, String targetType, String location) {
        synchronized (State.class) {
            JsonArray list = account().getAsJsonArray("notifications");
            JsonObject data = new JsonObject();
            data.addProperty("event", event);
            data.addProperty("title", title);
            data.addProperty("content_text", text);
            data.addProperty("content_html", "");
            data.addProperty("android_target_type", targetType);
            data.addProperty("android_target_type_location", location);
            JsonObject n = new JsonObject();
            n.addProperty("id", "n" + (account().get("next_id").getAsInt()));
            account().addProperty("next_id", account().get("next_id").getAsInt() + 1);
            n.addProperty("created_at", now());
            n.add("read_at", JsonNull.INSTANCE);
            n.add("notifiable_id", State.retailer().get("id"));
            n.add("data", data);
            JsonArray updated = new JsonArray();
            updated.add(n);
            updated.addAll(list);
            account().add("notifications", updated);
            return pushTokens().isEmpty() ? null : Map.of("target_type", targetType, "location", location, "title", title, "body", text, "event", event);
        }
    }

    /** The push tokens the app registered (records.fcm_registrations, ShellRoutes). */
    public static List<String> pushTokens() {
        List<String> tokens = new ArrayList<>();
        synchronized (State.class) {
            JsonElement list = State.section("records").getAsJsonObject().get("fcm_registrations");
            if (list != null) {
                list.getAsJsonArray().forEach(e -> tokens.add(e.getAsJsonObject().get("android_fcm_id").getAsString()));
            }
        }
        return tokens;
    }

    // ---- web pages ----

    private static void collectWebPaths(JsonElement e, Set<String> paths) {
        if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(x -> collectWebPaths(x, paths));
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("web_url") && o.get("web_url").getAsString().startsWith("https://")) {
                paths.add(URI.create(o.get("web_url").getAsString()).getPath());
            }
            o.entrySet().forEach(m -> collectWebPaths(m.getValue(), paths));
        }
    }

    /** The menu (or service menu) whose web_url has this path, or null. */
    private static JsonObject menuOf(JsonElement e, String path) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                JsonObject m = menuOf(x, path);
                if (m != null) {
                    return m;
                }
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("web_url") && path.equals(URI.create(o.get("web_url").getAsString()).getPath())) {
                return o;
            }
            for (Map.Entry<String, JsonElement> m : o.entrySet()) {
                JsonObject found = menuOf(m.getValue(), path);
                if (found != null) {
                    return found.has("caption") ? found : o; // a page named in a menu's api_details
                }
            }
        }
        return null;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> out = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Response html(int status, String title, String body) {
        return Response.bytes(status, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body style=\"font-family:sans-serif\"><h3>" + esc(title) + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A web page. POSTed pages (Loan, Travel) prove the session with accesstoken and dtk, the AES-encrypted access and
     * device tokens; GET pages name the retailer's counter, machine and disk. The page shows what the retailer's state
     * holds for it.
     */
    private static Response page(Request r) {
        Map<String, String> p = new HashMap<>();
        if (r.method.equals("POST")) {
            p.putAll(form(r.text()));
        }
        for (String name : new String[]{"countercode", "machineid", "diskserialno", "misavia", "service_request_id",
                "login_password", "new_password", "confirm_password", "accesstoken", "dtk"}) {
            if (!p.containsKey(name) && r.query(name) != null) {
                p.put(name, r.query(name));
            }
        }
        JsonObject retailer = State.retailer();
        JsonObject device = retailer.getAsJsonObject("pw_login_data");
        boolean known = retailer.get("misavia_party_code").getAsString().equals(p.get("countercode"));
        if (known && p.containsKey("accesstoken")) {
            try {
                String key = Crypto.partyKey(p.get("countercode"));
                State.Session s = State.session(Crypto.aesDecrypt(key, p.get("accesstoken")));
                known = s != null && State.deviceVerified(s.username(), Crypto.aesDecrypt(key, p.get("dtk")));
            } catch (RuntimeException e) {
                known = false;
            }
        } else if (known) {
            known = device.get("machine_id").getAsString().equals(p.get("machineid"))
                    && device.get("disk_serial_no").getAsString().equals(p.get("diskserialno"));
        }
        if (!known) {
            return html(401, "Session expired", "<p>We could not recognise this device. Please log in to the app again.</p>");
        }
        String who = "<p>" + esc(retailer.get("business_name").getAsString()) + " (" + esc(p.get("countercode")) + ")</p>";
        if (r.path.equals(URI.create(State.retailerString("workflow_url_for_mobile")).getPath())) {
            return workflowPage(p.get("service_request_id"), who);
        }
        JsonObject menu = menuOf(State.section("modules"), r.path);
        menu = menu != null ? menu : menuOf(State.section("service_groups"), r.path);
        String code = menu.has("legacy_ref_code") ? menu.get("legacy_ref_code").getAsString() : "";
        String caption = menu.get("caption").getAsString();
        if (code.equals("resettxnpswd")) {
            return txnPasswordPage(r, p, who, caption);
        }
        StringBuilder body = new StringBuilder(who).append("<p>Balance: Rs ").append(retailer.get("balance").getAsString()).append("</p>");
        if (REPORTS.contains(code)) {
            body.append("<table border=\"1\"><tr><th>Kind</th><th>No.</th><th>Date</th></tr>");
            synchronized (State.class) {
                State.section("records").getAsJsonObject().entrySet().stream().filter(k -> !k.getKey().equals("requests"))
                        .forEach(k -> k.getValue().getAsJsonArray().forEach(e -> body.append("<tr><td>").append(esc(k.getKey()))
                                .append("</td><td>").append(e.getAsJsonObject().get("id")).append("</td><td>")
                                .append(esc(e.getAsJsonObject().get("created_at").getAsString())).append("</td></tr>")));
            }
            body.append("</table>");
        }
        return html(200, caption, body.toString());
    }

    private static Response workflowPage(String requestId, String who) {
        for (JsonElement g : State.section("service_groups").getAsJsonArray()) {
            for (JsonElement s : g.getAsJsonObject().getAsJsonArray("services")) {
                JsonObject service = s.getAsJsonObject();
                if (service.has("service_request_id") && service.get("service_request_id").getAsString().equals(requestId)) {
                    StringBuilder steps = new StringBuilder("<ol>");
                    if (service.has("activation_workflow")) {
                        service.getAsJsonArray("activation_workflow").forEach(step -> steps.append("<li>")
                                .append(esc(step.getAsJsonObject().get("step_label").getAsString())).append("</li>"));
                    }
                    return html(200, service.get("display_name").getAsString(), who + "<p>Request " + esc(requestId) + ": "
                            + esc(service.has("retailer_service_status") ? service.get("retailer_service_status").getAsString() : "REQUESTED")
                            + "</p>" + steps + "</ol>");
                }
            }
        }
        return html(404, "Request not found", who + "<p>No service request " + esc(requestId) + ".</p>");
    }

    /** The form, and its submission: the login password proves the retailer, then the new transaction password is kept. */
    private static Response txnPasswordPage(Request r, Map<String, String> p, String who, String caption) {
        String message = "";
        if (r.method.equals("POST")) {
            synchronized (State.class) {
                if (!State.retailerString("password").equals(p.get("login_password"))) {
                    message = "The login password is incorrect.";
                } else if (p.get("new_password") == null || !STRONG.matcher(p.get("new_password")).matches()) {
                    message = "Use 8 to 15 characters with upper and lower case letters, a digit and a special character.";
                } else if (!p.get("new_password").equals(p.get("confirm_password"))) {
                    message = "The passwords do not match.";
                } else {
                    account().addProperty("transaction_password", p.get("new_password"));
                    State.retailer().addProperty("transaction_password_updated_at", now());
                    return html(200, caption, who + "<p>Your transaction password has been changed.</p>"
                            + "<script>MyAndroid.showToast('Transaction password changed');</script>");
                }
            }
        }
        StringBuilder hidden = new StringBuilder();
        for (String name : new String[]{"countercode", "machineid", "diskserialno"}) {
            hidden.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"").append(esc(p.get(name))).append("\">");
        }
        return html(200, caption, who + "<p style=\"color:red\">" + esc(message) + "</p><form method=\"post\">" + hidden
                + "<p>Login password <input type=\"password\" name=\"login_password\"></p>"
                + "<p>New transaction password <input type=\"password\" name=\"new_password\"></p>"
                + "<p>Confirm <input type=\"password\" name=\"confirm_password\"></p><input type=\"submit\" value=\"Change\"></form>");
    }
}
