// Part of the stand-in backend for tests (stubs/server); run it alone: mvn -q test-compile exec:exec@standin
package com.misavia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Start-up, login, device verification, balance and marquee (notes/shell.md J1, J3-J5). */
final class ShellRoutes {
    private ShellRoutes() {
    }

    static void register(Router r) {
        r.get("/api/v1/configuration", ShellRoutes::configuration);
        r.post("/api/v1/login", ShellRoutes::login);
        r.get("/api/v1/retailer/login_data", ShellRoutes::loginData);
        r.post("/api/v1/resend-otp", ShellRoutes::resendOtp);
        r.post("/api/v1/verify-otp", ShellRoutes::verifyOtp);
        r.get("/api/v1/retailer/balance", ShellRoutes::balance);
        r.get("/api/v1/retailer/marquees/([^/]+)", ShellRoutes::marquees);
    }

    private static JsonObject app() {
        return State.section("app").getAsJsonObject();
    }

    private static void requireAppType(String type) {
        if (!app().get("type").getAsString().equals(type)) {
            throw Response.error(422, "INVALID_APP_TYPE", "Unknown app type: " + type).halt();
        }
    }

    private static Response invalid(String field) {
        JsonObject errors = new JsonObject();
        JsonArray messages = new JsonArray();
        messages.add("The " + field.replace('_', ' ') + " field is required.");
        errors.add(field, messages);
        return Response.error(422, "VALIDATION_ERROR", "The given data was invalid.", errors);
    }

    /** Negative when version a is older than b ("4.66.9" style, missing parts count as 0). */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].trim()) : 0, i < y.length ? Integer.parseInt(y[i].trim()) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static Response configuration(Request r) {
        requireAppType(r.query("type"));
        String current = r.query("current_version");
        if (current == null || !current.matches("\\d+(\\.\\d+)*")) {
            return invalid("current_version");
        }
        JsonObject app = app();
        JsonObject d = new JsonObject();
        d.add("release_message", app.get("release_message"));
        d.add("service_groups", State.preLoginGroups());
        d.addProperty("force_upgrade", compareVersions(current, app.get("minimum_version").getAsString()) < 0);
        d.addProperty("is_upgrade_available", compareVersions(current, app.get("latest_version").getAsString()) < 0);
        d.add("bank_validation_confirmation_message", app.get("bank_validation_confirmation_message"));
        return Response.ok(d);
    }

    private static Response login(Request r) {
        for (String field : new String[]{"username", "password", "app_type"}) {
            if (r.jsonString(field) == null) {
                return invalid(field);
            }
        }
        requireAppType(r.jsonString("app_type"));
        State.Session s = State.login(r.jsonString("username"), r.jsonString("password"));
        if (s == null) {
            return Response.error(422, "INVALID_CREDENTIALS", "Invalid username or password");
        }
        JsonObject d = new JsonObject();
        d.addProperty("token_type", s.tokenType());
        d.addProperty("access_token", s.accessToken());
        d.addProperty("username", s.username());
        return Response.ok(d);
    }

    private static Response loginData(Request r) {
        requireAppType(r.query("app_type"));
        Auth.requireVerifiedDevice(r);
        return Response.ok(State.loginData());
    }

    private static String requireVerifyMobile(Request r) {
        Auth.requireSession(r);
        if (!Auth.VERIFY_MOBILE.equals(r.jsonString("action"))) {
            throw Response.error(422, "INVALID_ACTION", "Unknown OTP action: " + r.jsonString("action")).halt();
        }
        return State.retailerString("contact_no");
    }

    private static Response resendOtp(Request r) {
        String mobile = requireVerifyMobile(r);
        State.issueOtp(mobile, Auth.VERIFY_MOBILE);
        return Response.success("OTP sent to your mobile number ending " + mobile.substring(mobile.length() - 4) + ".");
    }

    private static Response verifyOtp(Request r) {
        String mobile = requireVerifyMobile(r);
        String otp = r.jsonString("otp");
        if (otp == null) {
            return invalid("otp");
        }
        if (!State.verifyOtp(mobile, Auth.VERIFY_MOBILE, otp)) {
            return Response.error(422, "INVALID_OTP", "The OTP is wrong or has expired.");
        }
        JsonObject o = new JsonObject();
        o.addProperty("success_message", "Your mobile number is verified.");
        o.addProperty("device_token", State.issueDeviceToken(Auth.requireSession(r).username()));
        return Response.json(200, o);
    }

    private static Response balance(Request r) {
        Auth.requireVerifiedDevice(r);
        JsonObject o = new JsonObject();
        synchronized (State.class) {
            o.add("current_balance", State.retailer().get("balance"));
            o.add("lasttransno", State.retailer().get("LastTransNo"));
        }
        return Response.json(200, o);
    }

    private static Response marquees(Request r) {
        Auth.requireVerifiedDevice(r);
        JsonElement list = State.section("marquees").getAsJsonObject().get(r.group(1));
        return Response.ok(list == null ? new JsonArray() : list.deepCopy());
    }
}
