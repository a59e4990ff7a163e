// Part of the stand-in backend for tests (stubs/server); run it alone: mvn -q test-compile exec:exec@standin
package com.misavia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Start-up, login, device verification, balance and marquee, the service groups and their plans (the purchase
 * debits the wallet and grants the plan's services), the onboarding step skip, the shop location, the push
 * token and the profile picture.
 */
final class ShellRoutes {
    private static final Map<String, Request.Part> IMAGES = new HashMap<>(); // uploaded profile pictures by file name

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
        r.get("/api/v1/retailer/services_with_status", ShellRoutes::servicesWithStatus);
        r.get("/api/v1/retailer/plans/service/([^/]+)", ShellRoutes::plansOfService);
        r.get("/api/v1/retailer/plans/available", ShellRoutes::plansAvailable);
        r.post("/api/v1/retailer/plans/purchase", ShellRoutes::purchasePlan);
        r.post("/api/v1/retailer/onboarding/skip_step", ShellRoutes::skipStep);
        r.post("/api/v1/retailer/location/update", ShellRoutes::updateLocation);
        r.post("/api/v1/retailer/android_fcm_id/register", ShellRoutes::registerFcmId);
        r.post("/api/v1/profile_image", ShellRoutes::profileImage);
        r.get("/images/profile/([^/]+)", ShellRoutes::profileImageFile);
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

    private static Response servicesWithStatus(Request r) {
        requireAppType(r.query("app_type"));
        Auth.requireVerifiedDevice(r);
        return Response.ok(State.loginData().get("service_groups"));
    }

    /** A live service of the service groups, or null. */
    private static JsonObject service(String id) {
        for (JsonElement g : State.section("service_groups").getAsJsonArray()) {
            for (JsonElement s : g.getAsJsonObject().getAsJsonArray("services")) {
                if (s.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return s.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static String status(JsonObject service) {
        JsonElement e = service.get("retailer_service_status");
        return e != null ? e.getAsString()
                : State.section("defaults").getAsJsonObject().getAsJsonObject("service").get("retailer_service_status").getAsString();
    }

    /** The plans for sale that pass {@code which} (a plan as the app sees it: without its service ids). */
    private static JsonArray plans(Predicate<JsonObject> which) {
        JsonArray out = new JsonArray();
        synchronized (State.class) {
            for (JsonElement e : State.section("plans").getAsJsonArray()) {
                if (which.test(e.getAsJsonObject())) {
                    JsonObject plan = e.getAsJsonObject().deepCopy();
                    plan.remove("service_ids");
                    out.add(plan);
                }
            }
        }
        return out;
    }

    private static boolean grantsAny(JsonObject plan, Predicate<JsonObject> service) {
        for (JsonElement id : plan.getAsJsonArray("service_ids")) {
            JsonObject s = service(id.getAsString());
            if (s != null && service.test(s)) {
                return true;
            }
        }
        return false;
    }

    private static Response plansOfService(Request r) {
        Auth.requireVerifiedDevice(r);
        String id = r.group(1);
        if (service(id) == null) {
            return Response.error(404, "NOT_FOUND", "No service with id " + id + ".");
        }
        return Response.ok(plans(p -> grantsAny(p, s -> s.get("id").getAsString().equals(id))));
    }

    /** Plans that would still grant the retailer a service it lacks. */
    private static Response plansAvailable(Request r) {
        Auth.requireVerifiedDevice(r);
        return Response.ok(plans(p -> grantsAny(p, s -> !"GRANTED".equalsIgnoreCase(status(s)))));
    }

    private static Response purchasePlan(Request r) {
        Auth.requireVerifiedDevice(r);
        String planId = r.jsonString("plan_id");
        if (planId == null) {
            return invalid("plan_id");
        }
        synchronized (State.class) {
            JsonObject plan = null;
            for (JsonElement e : State.section("plans").getAsJsonArray()) {
                if (e.getAsJsonObject().get("id").getAsString().equals(planId)) {
                    plan = e.getAsJsonObject();
                }
            }
            if (plan == null) {
                return Response.error(422, "INVALID_PLAN", "The selected plan is not available.");
            }
            JsonObject retailer = State.retailer();
            BigDecimal price = plan.get("retailer_total_amount_including_tax").getAsBigDecimal();
            BigDecimal balance = retailer.get("balance").getAsBigDecimal();
            if (balance.compareTo(price) < 0) {
                return Response.error(422, "INSUFFICIENT_BALANCE", "Your wallet balance Rs " + balance.toPlainString()
                        + " is less than the plan amount Rs " + price.toPlainString() + ". Please add money first.");
            }
            balance = balance.subtract(price);
            retailer.addProperty("balance", balance.doubleValue());
            String validTill = LocalDate.now().plusDays(plan.get("service_validity_in_days").getAsLong()).toString();
            for (JsonElement id : plan.getAsJsonArray("service_ids")) {
                JsonObject s = service(id.getAsString());
                s.addProperty("retailer_service_status", "GRANTED");
                s.addProperty("valid_till", validTill);
            }
            setStep("SERVICE_SETUP", "completed");
            JsonObject d = new JsonObject();
            d.addProperty("paid_status", "SUCCESS");
            d.addProperty("plan_id", planId);
            d.add("plan_name", plan.get("display_name"));
            d.addProperty("amount", price.toPlainString());
            d.addProperty("current_balance", balance.doubleValue());
            d.addProperty("valid_till", validTill);
            State.record("plan_purchases", d.deepCopy());
            return Response.ok(d);
        }
    }

    /** Sets an onboarding step's status; onboarding is complete with KYC done and the other steps done or skipped. */
    private static void setStep(String step, String status) {
        JsonObject retailer = State.retailer();
        JsonObject steps = retailer.getAsJsonObject("onboarding_steps");
        steps.getAsJsonObject(step).addProperty("status", status);
        boolean done = "completed".equals(steps.getAsJsonObject("KYC").get("status").getAsString());
        for (String other : new String[]{"SERVICE_SETUP", "ADD_MONEY"}) {
            done &= steps.getAsJsonObject(other).get("status").getAsString().matches("completed|skipped");
        }
        retailer.addProperty("is_onboarding_completed", done ? "1" : "0");
    }

    private static Response skipStep(Request r) {
        Auth.requireVerifiedDevice(r);
        String step = r.jsonString("step_key");
        if (step == null || !step.matches("SERVICE_SETUP|ADD_MONEY|KYC")) {
            return invalid("step_key");
        }
        if (step.equals("KYC")) {
            return Response.error(422, "STEP_NOT_SKIPPABLE", "The KYC step can't be skipped.");
        }
        synchronized (State.class) {
            if (!"completed".equals(State.retailer().getAsJsonObject("onboarding_steps").getAsJsonObject(step).get("status").getAsString())) {
                setStep(step, "skipped");
            }
        }
        return Response.success("The step has been skipped.");
    }

    private static Response updateLocation(Request r) {
        Auth.requireVerifiedDevice(r);
        JsonObject entry = new JsonObject();
        for (String[] f : new String[][]{{"latitude", "90"}, {"longitude", "180"}}) {
            JsonElement v = r.json().get(f[0]);
            if (v == null || !v.isJsonPrimitive() || !v.getAsJsonPrimitive().isNumber() || Math.abs(v.getAsDouble()) > Double.parseDouble(f[1])) {
                return invalid(f[0]);
            }
            entry.add(f[0], v);
        }
        synchronized (State.class) {
            State.retailer().addProperty("has_retailer_locations", "1");
            State.record("retailer_locations", entry);
        }
        return Response.success("Your shop location has been saved.");
    }

    private static Response registerFcmId(Request r) {
        State.Session s = Auth.requireSession(r);
        for (String field : new String[]{"android_fcm_id", "app_type"}) {
            if (r.jsonString(field) == null) {
                return invalid(field);
            }
        }
        requireAppType(r.jsonString("app_type"));
        JsonObject entry = new JsonObject();
        entry.addProperty("username", s.username());
        entry.addProperty("android_fcm_id", r.jsonString("android_fcm_id"));
        State.record("fcm_registrations", entry);
        return Response.success("Push notifications are registered for this device.");
    }

    /** multipart "file" (a PNG or JPEG): stored, served back under /images/profile/ and made the retailer's picture. */
    private static Response profileImage(Request r) {
        Auth.requireVerifiedDevice(r);
        Request.Part file = r.multipart().files().get("file");
        if (file == null || file.data().length == 0) {
            return invalid("file");
        }
        byte[] b = file.data();
        boolean png = b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
        boolean jpeg = b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff;
        if (!png && !jpeg) {
            return Response.error(422, "VALIDATION_ERROR", "The file must be a PNG or JPEG image.");
        }
        JsonObject d = new JsonObject();
        synchronized (State.class) {
            String name = State.retailerString("id") + "-" + (IMAGES.size() + 1) + (png ? ".png" : ".jpg");
            IMAGES.put(name, new Request.Part(name, png ? "image/png" : "image/jpeg", b));
            String url = "https://api.example/images/profile/" + name;
            State.retailer().addProperty("profile_image_url", url);
            d.addProperty("image_s3_url", url);
        }
        return Response.ok(d);
    }

    private static Response profileImageFile(Request r) {
        Request.Part image;
        synchronized (State.class) {
            image = IMAGES.get(r.group(1));
        }
        return image == null ? Response.error(404, "NOT_FOUND", "No such image.") : Response.bytes(200, image.contentType(), image.data());
    }
}
