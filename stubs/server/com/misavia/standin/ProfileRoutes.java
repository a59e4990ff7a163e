// Part of the stand-in backend for tests (stubs/server); run it alone: mvn -q test-compile exec:exec@standin
package com.misavia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Endpoints of the area: profile, bank accounts, documents, onboarding and KYC. The profile is
 * the retailer record (login name, names, mobile, e-mail, address, PIN) plus the seed's "profile" section; PIN
 * areas, banks (by IFSC prefix), document types and onboarding documents come from their own seed sections.
 */
public final class ProfileRoutes {
    private static final String UPLOADS = "https://uploads.example/files/";
    private static final String[] PERSONAL = {"gender", "marital_status", "date_of_birth", "personal_address_line_1",
            "personal_address_line_2", "education_qualification"};
    private static final List<String> OTP_ACTIONS = List.of("UPDATE_USERNAME", "UPDATE_MOBILE", "UPDATE_EMAIL", "LOGIN_DETAILS_UPDATE");
    private static final String[] KYC_DOCS = {"PAN", "AADHAR_CARD", "DRIVING_LICENSE", "PASSPORT", "VOTER_ID"};
    private static final Map<String, byte[]> FILES = new HashMap<>();
    private static final Map<String, JsonObject> PENDING = new HashMap<>(); // OTP action -> requested change

    private ProfileRoutes() {
    }

    static void register(Router r) {
        r.get("/api/v1/retailer/profile", x -> {
            Auth.requireVerifiedDevice(x);
            return Response.ok(profile());
        });
        r.add("PUT", "/api/v1/retailer/profile", ProfileRoutes::updateProfile);
        r.get("/api/v1/pincode/([^/]+)/areas", ProfileRoutes::areas);
        r.get("/api/v1/email/resend_verification_link", ProfileRoutes::verificationLink);
        r.get("/api/v1/update-login-fields/otp/username", x -> sendOtp(x, "UPDATE_USERNAME", "username", x.query("username")));
        r.post("/api/v1/update-mobile", x -> sendOtp(x, "UPDATE_MOBILE", "mobile", x.jsonString("mobile_number")));
        r.post("/api/v1/send-update-email-otp", x -> sendOtp(x, "UPDATE_EMAIL", "email", x.jsonString("email_id")));
        r.post("/api/v1/verify-otp", ProfileRoutes::verifyOtp);
        r.post("/api/v1/update-email-by-otp", ProfileRoutes::verifyOtp);
        r.post("/api/v1/resend-otp", ProfileRoutes::resendOtp);
        r.post("/api/v1/resend-update-email-otp", ProfileRoutes::resendOtp);
        r.post("/api/v1/update-login-details/send-otp", ProfileRoutes::loginDetailsOtp);
        r.post("/api/v1/update-login-details", ProfileRoutes::updateLoginDetails);
        r.get("/api/v1/retailer/metadata/bank_validation_attempt_count", x -> {
            Auth.requireVerifiedDevice(x);
            return Response.ok(profileSection().get("bank_validation_attempts"));
        });
        r.get("/api/v1/retailer/services", ProfileRoutes::services);
        r.post("/api/v1/retailer/bank-details", ProfileRoutes::addBank);
        r.add("DELETE", "/api/v1/retailer/bank-details/([^/]+)", ProfileRoutes::deleteBank);
        r.post("/api/v1/retailer/bank-details/([^/]+)/mark-as-primary", ProfileRoutes::markPrimary);
        r.post("/api/v1/retailer/bank-details/([^/]+)/validate", ProfileRoutes::validateBank);
        r.get("/api/v1/documents", ProfileRoutes::documentTypes);
        r.get("/api/v1/retailer/my_document/requests", x -> {
            Auth.requireVerifiedDevice(x);
            return Response.ok(profileSection().get("documents").deepCopy());
        });
        r.post("/api/v1/retailer/upload/document", ProfileRoutes::uploadDocument);
        r.get("/files/([^/]+)", x -> {
            byte[] file = file(x.group(1));
            String type = URLConnection.guessContentTypeFromName(x.group(1));
            return file == null ? Response.error(404, "NOT_FOUND", "No such file")
                    : Response.bytes(200, type == null ? "application/octet-stream" : type, file);
        });
        r.get("/api/v1/retailer/onboarding", x -> {
            Auth.requireVerifiedDevice(x);
            return Response.json(200, onboarding());
        });
        r.post("/api/v1/retailer/onboarding/process_kyc", ProfileRoutes::processKyc);
    }

    // ---- state ---------------------------------------------------------------------------------------------------

    private static JsonObject profileSection() {
        return State.section("profile").getAsJsonObject();
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject profile() {
        synchronized (State.class) {
            JsonObject ret = State.retailer();
            JsonObject p = profileSection();
            JsonObject personal = p.getAsJsonObject("personal").deepCopy();
            personal.addProperty("username", str(ret, "username"));
            personal.addProperty("name", str(ret, "personal_name"));
            personal.addProperty("mobile", str(ret, "contact_no"));
            personal.addProperty("email", str(ret, "email"));
            JsonObject business = p.getAsJsonObject("business").deepCopy();
            business.addProperty("name", str(ret, "business_name"));
            business.addProperty("business_address_line_1", str(ret, "adddress_1"));
            business.addProperty("business_address_line_2", str(ret, "adddress_2"));
            business.addProperty("business_pincode", str(ret, "pincode"));
            business.addProperty("business_area", str(business, "business_pincode_id").isEmpty() ? "" : str(ret, "area"));
            JsonObject gst = new JsonObject();
            gst.addProperty("s3_url", str(business, "gst_document"));
            business.add("GST_ACKNOWLEDGEMENT_DOCUMENT", gst);
            business.remove("gst_document");
            JsonObject d = new JsonObject();
            d.add("personal_info", personal);
            d.add("business_info", business);
            d.add("bank_details", p.get("bank_details").deepCopy());
            return d;
        }
    }

    /** login_data's profile_completion, recomputed from the profile after every change. */
    private static void updateCompletion() {
        JsonObject ret = State.retailer();
        JsonObject p = profileSection();
        boolean personal = !str(ret, "personal_name").isEmpty() && !str(ret, "contact_no").isEmpty();
        for (String f : PERSONAL) {
            personal &= f.equals("personal_address_line_2") || !str(p.getAsJsonObject("personal"), f).isEmpty();
        }
        boolean business = !str(ret, "business_name").isEmpty() && !str(ret, "adddress_1").isEmpty() && !str(ret, "pincode").isEmpty()
                && !str(p.getAsJsonObject("business"), "business_type").isEmpty() && !str(p.getAsJsonObject("business"), "business_pincode_id").isEmpty();
        boolean documents = true;
        for (JsonElement t : State.section("document_types").getAsJsonArray()) {
            String status = str(document(t.getAsJsonObject().get("type").getAsString()), "status");
            documents &= !"1".equals(str(t.getAsJsonObject(), "required")) || status.equals("UPLOADED") || status.equals("APPROVED");
        }
        JsonObject pending = new JsonObject();
        pending.add("business_details", completion(business, "Please complete your business details."));
        pending.add("documents_details", completion(documents, "Please upload your documents."));
        pending.add("personal_details", completion(personal, "Please complete your personal details."));
        JsonObject c = new JsonObject();
        c.addProperty("is_profile_completed", business && documents && personal ? "1" : "0");
        c.add("pending_details", pending);
        ret.add("profile_completion", c);
    }

    private static JsonObject completion(boolean done, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("is_completed", done ? "1" : "0");
        o.addProperty("error_message", done ? "" : message);
        return o;
    }

    private static JsonObject document(String type) {
        for (JsonElement d : profileSection().getAsJsonArray("documents")) {
            if (str(d.getAsJsonObject(), "type").equals(type)) {
                return d.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    private static String now() {
        return LocalDateTime.now().withNano(0).toString().replace('T', ' ');
    }

    /** Stores an uploaded picture and returns its URL. */
    private static String store(String kind, Request.Part part) {
        String name;
        synchronized (FILES) {
            String type = part.filename().contains(".") ? part.filename().substring(part.filename().lastIndexOf('.')) : "";
            name = kind + "-" + (FILES.size() + 1) + type;
            FILES.put(name, part.data());
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("kind", kind);
        entry.addProperty("file", name);
        entry.addProperty("filename", part.filename());
        entry.addProperty("bytes", part.data().length);
        State.record("uploads", entry);
        return UPLOADS + name;
    }

    /** An uploaded file, or a drawn scan for a file the seed names. */
    private static byte[] file(String name) {
        synchronized (FILES) {
            if (!FILES.containsKey(name) && State.section("profile").toString().contains(UPLOADS + name)) {
                BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                g.setColor(new Color(0xECEFF1));
                g.fillRect(0, 0, 320, 200);
                g.setColor(Color.DARK_GRAY);
                g.fillRect(20, 20 + name.length() * 3, 280, 12);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    ImageIO.write(img, "png", out);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                FILES.put(name, out.toByteArray());
            }
            return FILES.get(name);
        }
    }

    // ---- checks --------------------------------------------------------------------------------------------------

    private static final class Errors {
        final JsonObject map = new JsonObject();

        void add(String field, String message) {
            if (!map.has(field)) {
                map.add(field, new JsonArray());
            }
            map.getAsJsonArray(field).add(message);
        }

        Response reply() {
            return reply("Invalid inputs.");
        }

        Response reply(String message) {
            return Response.error(422, "VALIDATION_ERROR", message, map);
        }
    }

    /** Checks one editable profile field; a value already on file may be sent again but not changed. */
    private static void check(Errors err, String field, String value, String current) {
        if (!current.isEmpty() && !current.equals(value)) {
            err.add(field, "The " + field.replace('_', ' ') + " is already set and cannot be changed here.");
            return;
        }
        String bad = switch (field) {
            case "business_type" -> value.matches("[1-4]") ? null : "The business type is invalid.";
            case "business_name" -> value.length() < 8 ? "The business name must be at least 8 characters."
                    : value.matches(".*[^A-Za-z0-9.&\\s]$") ? "The business name must not end with a symbol." : null;
            case "business_pincode" -> State.section("pincodes").getAsJsonObject().has(value) ? null : "No area is served at this PIN code.";
            case "personal_name" -> value.matches("[A-Za-z. ]+") ? null : "The name may contain letters and dots only.";
            case "date_of_birth" -> adult(value) ? null : "You must be at least 18 years old.";
            case "email" -> value.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+") ? null : "The email must be a valid email address.";
            case "mobile" -> value.matches("[6-9]\\d{9}") ? null : "The mobile must be a valid 10-digit mobile number.";
            case "username" -> value.matches("[A-Za-z0-9._@]{5,}") ? null : "The login name must be at least 5 letters or digits.";
            case "gender" -> value.matches("[MF]") ? null : "The gender is invalid.";
            case "marital_status" -> value.matches("[12]") ? null : "The marital status is invalid.";
            case "education_qualification" -> value.matches("BELOW_10TH|10TH_PASS|12TH_PASS|GRADUATE|POST_GRADUATE") ? null
                    : "The education qualification is invalid.";
            default -> value.isBlank() ? "The " + field.replace('_', ' ') + " field is required." : null;
        };
        if (bad != null) {
            err.add(field, bad);
        }
    }

    private static boolean adult(String date) {
        try {
            return !LocalDate.parse(date).isAfter(LocalDate.now().minusYears(18));
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    /** Where a profile field lives: {retailer or profile sub-object, its field name}. */
    private static Object[] slot(String field) {
        JsonObject ret = State.retailer();
        JsonObject p = profileSection();
        return switch (field) {
            case "business_name" -> new Object[]{ret, "business_name"};
            case "business_address_line_1" -> new Object[]{ret, "adddress_1"};
            case "business_address_line_2" -> new Object[]{ret, "adddress_2"};
            case "business_pincode" -> new Object[]{ret, "pincode"};
            case "business_type", "business_pincode_id" -> new Object[]{p.getAsJsonObject("business"), field};
            case "personal_name" -> new Object[]{ret, "personal_name"};
            case "email" -> new Object[]{ret, "email"};
            case "mobile" -> new Object[]{ret, "contact_no"};
            case "username" -> new Object[]{ret, "username"};
            default -> new Object[]{p.getAsJsonObject("personal"), field};
        };
    }

    private static String current(String field) {
        Object[] s = slot(field);
        return str((JsonObject) s[0], (String) s[1]);
    }

    /** Checks the profile fields of a body (the OTP-protected login fields only when {@code login}). */
    private static Errors checkFields(JsonObject body, boolean login) {
        Errors err = new Errors();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            String f = e.getKey();
            if (f.equals("otp") || f.startsWith("is_") || f.equals("business_pincode_id")) {
                continue;
            }
            if (f.equals("username") || (login && (f.equals("mobile") || f.equals("email")))) {
                if (!login) {
                    err.add(f, "The " + f + " is changed with an OTP.");
                } else if (e.getValue().getAsString().equals(current(f))) {
                    err.add(f, "The new " + f + " is the same as the current one.");
                } else {
                    check(err, f, e.getValue().getAsString(), "");
                }
            } else {
                check(err, f, e.getValue().getAsString(), current(f));
            }
        }
        if (body.has("business_pincode_id")) {
            String pin = body.has("business_pincode") ? body.get("business_pincode").getAsString() : current("business_pincode");
            if (area(pin, body.get("business_pincode_id").getAsString()) == null) {
                err.add("business_pincode_id", "The area does not belong to the PIN code.");
            }
        }
        return err;
    }

    private static JsonObject area(String pin, String id) {
        JsonElement p = State.section("pincodes").getAsJsonObject().get(pin);
        if (p != null) {
            for (JsonElement a : p.getAsJsonObject().getAsJsonArray("areas")) {
                if (str(a.getAsJsonObject(), "id").equals(id)) {
                    return a.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Writes checked fields; a new mobile or e-mail starts unverified unless {@code verified}. */
    private static void apply(JsonObject body, boolean verified) {
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            String f = e.getKey();
            if (f.equals("otp") || f.startsWith("is_") || f.equals("business_pincode_id")) {
                continue;
            }
            Object[] s = slot(f);
            ((JsonObject) s[0]).addProperty((String) s[1], e.getValue().getAsString());
            if (f.equals("mobile") || f.equals("email")) {
                profileSection().getAsJsonObject("personal").addProperty("is_" + f + "_verified", verified || f.equals("mobile") ? "1" : "0");
            }
        }
        if (body.has("business_pincode") && !body.has("business_pincode_id")) { // a new PIN: its area is asked for again
            profileSection().getAsJsonObject("business").addProperty("business_pincode_id", "");
        }
        if (body.has("business_pincode_id")) {
            String pin = current("business_pincode");
            JsonObject place = State.section("pincodes").getAsJsonObject().getAsJsonObject(pin);
            profileSection().getAsJsonObject("business").addProperty("business_pincode_id", body.get("business_pincode_id").getAsString());
            State.retailer().addProperty("area", str(area(pin, body.get("business_pincode_id").getAsString()), "area"));
            State.retailer().addProperty("city", str(place, "city"));
            State.retailer().addProperty("state", str(place, "state_name"));
        }
        updateCompletion();
    }

    // ---- profile -------------------------------------------------------------------------------------------------

    private static Response updateProfile(Request r) {
        Auth.requireVerifiedDevice(r);
        JsonObject body = r.json();
        synchronized (State.class) {
            Errors err = checkFields(body, false);
            if (err.map.size() > 0) {
                return err.reply();
            }
            apply(body, false);
        }
        return Response.ok(profile());
    }

    private static Response areas(Request r) {
        Auth.requireVerifiedDevice(r);
        String pin = r.group(1);
        if (!pin.matches("[1-9]\\d{5}")) {
            return Response.error(422, "INVALID_PINCODE", "The PIN code must have 6 digits.");
        }
        JsonArray out = new JsonArray();
        JsonElement place = State.section("pincodes").getAsJsonObject().get(pin);
        if (place != null) {
            for (JsonElement a : place.getAsJsonObject().getAsJsonArray("areas")) {
                JsonObject area = a.getAsJsonObject().deepCopy();
                JsonObject where = new JsonObject();
                where.add("city", place.getAsJsonObject().get("city"));
                where.add("state_name", place.getAsJsonObject().get("state_name"));
                area.add("city_state_branch_country", where);
                out.add(area);
            }
        }
        return Response.ok(out);
    }

    private static Response verificationLink(Request r) {
        Auth.requireVerifiedDevice(r);
        synchronized (State.class) {
            String email = current("email");
            if (email.isEmpty()) {
                return Response.error(422, "NO_EMAIL", "Please add an e-mail ID first.");
            }
            if (current("is_email_verified").equals("1")) {
                return Response.error(422, "ALREADY_VERIFIED", "Your e-mail ID is already verified.");
            }
            JsonObject mail = new JsonObject();
            mail.addProperty("to", email);
            mail.addProperty("kind", "verification_link");
            State.record("emails", mail);
            return Response.success("A verification link has been sent to " + email + ".");
        }
    }

    // ---- login fields with an OTP --------------------------------------------------------------------------------

    private static String ending(String to) {
        return to.contains("@") ? to : "your mobile number ending " + to.substring(to.length() - 4);
    }

    /** Where the OTP of an action goes: a new mobile or e-mail gets its own, the rest the mobile on file. */
    private static String otpTo(String action, JsonObject change) {
        return switch (action) {
            case "UPDATE_MOBILE" -> change.get("mobile").getAsString();
            case "UPDATE_EMAIL" -> change.get("email").getAsString();
            default -> State.retailerString("contact_no");
        };
    }

    private static Response sendOtp(Request r, String action, String field, String value) {
        Auth.requireVerifiedDevice(r);
        JsonObject change = new JsonObject();
        change.addProperty(field, value == null ? "" : value.trim());
        synchronized (State.class) {
            Errors err = checkFields(change, true);
            if (err.map.size() > 0) {
                return err.reply();
            }
            PENDING.put(action, change);
            String to = otpTo(action, change);
            State.issueOtp(to, action);
            return Response.success("An OTP has been sent to " + ending(to) + ".");
        }
    }

    private static Response verifyOtp(Request r) {
        String action = String.valueOf(r.jsonString("action"));
        if (!OTP_ACTIONS.contains(action) || action.equals("LOGIN_DETAILS_UPDATE")) {
            return null; // other actions (device verification): ShellRoutes
        }
        Auth.requireVerifiedDevice(r);
        String field = "UPDATE_USERNAME".equals(action) ? "username" : "UPDATE_MOBILE".equals(action) ? "mobile" : "email";
        String value = r.jsonString("UPDATE_USERNAME".equals(action) ? "username" : "UPDATE_MOBILE".equals(action) ? "mobile_number" : "email_id");
        synchronized (State.class) {
            JsonObject change = PENDING.get(action);
            if (change == null || value == null || !change.get(field).getAsString().equals(value)) {
                return Response.error(422, "NO_OTP_REQUEST", "Please request an OTP for this " + field + " first.");
            }
            if (!State.verifyOtp(otpTo(action, change), action, String.valueOf(r.jsonString("otp")))) {
                Errors err = new Errors();
                err.add("otp", "The OTP is wrong or has expired.");
                return err.reply();
            }
            PENDING.remove(action);
            apply(change, true);
            return Response.success("Your " + (field.equals("username") ? "login name" : field) + " is updated.");
        }
    }

    private static Response resendOtp(Request r) {
        String action = String.valueOf(r.jsonString("action"));
        if (!OTP_ACTIONS.contains(action)) {
            return null; // other actions (device verification): ShellRoutes
        }
        Auth.requireVerifiedDevice(r);
        synchronized (State.class) {
            JsonObject change = PENDING.get(action);
            if (change == null) {
                return Response.error(422, "NO_OTP_REQUEST", "There is no OTP request to send again.");
            }
            String to = otpTo(action, change);
            State.issueOtp(to, action);
            return Response.success("The OTP has been sent again to " + ending(to) + ".");
        }
    }

    private static Response loginDetailsOtp(Request r) {
        Auth.requireVerifiedDevice(r);
        JsonObject body = r.json();
        synchronized (State.class) {
            Errors err = checkFields(body, true);
            if (err.map.size() > 0) {
                return err.reply("Please correct the details.");
            }
            PENDING.put("LOGIN_DETAILS_UPDATE", body);
            State.issueOtp(otpTo("LOGIN_DETAILS_UPDATE", body), "LOGIN_DETAILS_UPDATE");
            return Response.success("An OTP has been sent to " + ending(State.retailerString("contact_no")) + ".");
        }
    }

    private static Response updateLoginDetails(Request r) {
        Auth.requireVerifiedDevice(r);
        JsonObject body = r.json().deepCopy();
        String otp = String.valueOf(r.jsonString("otp"));
        body.remove("otp");
        synchronized (State.class) {
            if (!body.equals(PENDING.get("LOGIN_DETAILS_UPDATE"))) {
                return Response.error(422, "NO_OTP_REQUEST", "Please request an OTP for these details first.");
            }
            if (!State.verifyOtp(State.retailerString("contact_no"), "LOGIN_DETAILS_UPDATE", otp)) {
                return Response.error(422, "INVALID_OTP", "The OTP is wrong or has expired.");
            }
            PENDING.remove("LOGIN_DETAILS_UPDATE");
            apply(body, false);
            return Response.success("Your details are updated.");
        }
    }

    // ---- bank accounts -------------------------------------------------------------------------------------------

    private static Response services(Request r) {
        Auth.requireVerifiedDevice(r);
        JsonArray out = new JsonArray();
        for (JsonElement g : State.section("service_groups").getAsJsonArray()) {
            for (JsonElement s : g.getAsJsonObject().getAsJsonArray("services")) {
                String status = str(s.getAsJsonObject(), "retailer_service_status");
                if (status.isEmpty() || status.equals("GRANTED")) {
                    JsonObject o = new JsonObject();
                    o.add("service_code", s.getAsJsonObject().get("code"));
                    out.add(o);
                }
            }
        }
        return Response.ok(out);
    }

    private static JsonObject bank(String id) {
        for (JsonElement b : profileSection().getAsJsonArray("bank_details")) {
            if (str(b.getAsJsonObject(), "id").equals(id)) {
                return b.getAsJsonObject();
            }
        }
        throw Response.error(404, "NOT_FOUND", "No bank account " + id + ".").halt();
    }

    private static Response addBank(Request r) {
        Auth.requireVerifiedDevice(r);
        Request.Multipart m = r.multipart();
        Map<String, String> f = m.fields();
        Errors err = new Errors();
        String ifsc = f.getOrDefault("ifsc_code", "");
        for (String k : new String[]{"beneficiary_name", "account_type", "bank_name"}) {
            check(err, k, f.getOrDefault(k, ""), "");
        }
        if (!f.getOrDefault("account_number", "").matches("\\d{9,18}")) {
            err.add("account_number", "The account number must have 9 to 18 digits.");
        }
        JsonElement bankName = State.section("banks").getAsJsonObject().get(ifsc.length() == 11 ? ifsc.substring(0, 4) : "");
        if (!ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}") || bankName == null) {
            err.add("ifsc_code", "The IFSC is not valid.");
        }
        Request.Part cheque = m.files().get("cancelled_cheque");
        if (cheque == null || cheque.data().length == 0) {
            err.add("cancelled_cheque", "Please upload a picture of a cancelled cheque.");
        }
        synchronized (State.class) {
            JsonArray list = profileSection().getAsJsonArray("bank_details");
            for (JsonElement b : list) {
                if (str(b.getAsJsonObject(), "account_number").equals(f.get("account_number"))) {
                    err.add("account_number", "This account is already added.");
                }
            }
            if (err.map.size() > 0) {
                return err.reply();
            }
            JsonObject b = new JsonObject();
            b.addProperty("id", String.valueOf(list.size() == 0 ? 1 : list.get(list.size() - 1).getAsJsonObject().get("id").getAsInt() + 1));
            b.addProperty("is_primary", list.size() == 0 ? "1" : "0");
            b.addProperty("account_number", f.get("account_number"));
            b.addProperty("account_type", f.get("account_type"));
            b.addProperty("bank_branch", f.getOrDefault("bank_branch", ""));
            b.addProperty("bank_name", bankName.getAsString());
            b.addProperty("ifsc_code", ifsc);
            b.addProperty("city", f.getOrDefault("city", ""));
            b.addProperty("state", f.getOrDefault("state", ""));
            b.addProperty("beneficiary_name", f.get("beneficiary_name"));
            b.addProperty("status", "1");
            b.addProperty("verificationStatus", "PENDING");
            b.addProperty("cancelled_cheque_s3_url", store("cheque", cheque));
            list.add(b);
        }
        return Response.success("The bank account is added and waits for approval.");
    }

    private static Response deleteBank(Request r) {
        Auth.requireVerifiedDevice(r);
        synchronized (State.class) {
            JsonObject b = bank(r.group(1));
            if (str(b, "is_primary").equals("1")) {
                return Response.error(422, "PRIMARY_ACCOUNT", "The primary account cannot be deleted.");
            }
            profileSection().getAsJsonArray("bank_details").remove(b);
            return Response.success("The bank account is deleted.");
        }
    }

    private static Response markPrimary(Request r) {
        Auth.requireVerifiedDevice(r);
        synchronized (State.class) {
            JsonObject b = bank(r.group(1));
            if (!str(b, "status").equals("2")) {
                return Response.error(422, "NOT_APPROVED", "Only an approved account can be the primary account.");
            }
            for (JsonElement o : profileSection().getAsJsonArray("bank_details")) {
                o.getAsJsonObject().addProperty("is_primary", o == b ? "1" : "0");
            }
            return Response.success("The primary account is changed.");
        }
    }

    /** Penny-drop check: the tokens come AES-encrypted with the party key; the name at the bank must match. */
    private static Response validateBank(Request r) {
        State.Session s = Auth.requireVerifiedDevice(r);
        String key = Crypto.partyKey(State.retailerString("misavia_party_code"));
        try {
            if (!Crypto.aesDecrypt(key, r.jsonString("access_token")).equals(s.accessToken())
                    || !Crypto.aesDecrypt(key, r.jsonString("device_token")).equals(r.header("X-Device-Token"))) {
                throw new IllegalArgumentException();
            }
        } catch (RuntimeException e) {
            return Response.error(422, "INVALID_TOKEN", "The request could not be verified.");
        }
        synchronized (State.class) {
            JsonObject p = profileSection();
            JsonObject b = bank(r.group(1));
            int attempts = p.get("bank_validation_attempts").getAsInt();
            if (attempts >= 3) {
                return Response.error(422, "ATTEMPTS_EXCEEDED", "You have used all 3 verification attempts.");
            }
            if (!str(b, "status").equals("1") || !str(b, "verificationStatus").equals("PENDING")) {
                return Response.error(422, "NOT_PENDING", "This account does not need verification.");
            }
            p.addProperty("bank_validation_attempts", attempts + 1);
            String holder = str(b, "beneficiary_name").trim();
            if (!holder.equalsIgnoreCase(State.retailerString("personal_name")) && !holder.equalsIgnoreCase(State.retailerString("business_name"))) {
                b.addProperty("verificationStatus", "NAME_MISMATCH");
                return Response.error(422, "NAME_MISMATCH", "The account holder's name does not match your name.");
            }
            b.addProperty("verificationStatus", "VERIFIED");
            b.addProperty("status", "2");
            return Response.success("The bank account is verified.");
        }
    }

    // ---- documents -----------------------------------------------------------------------------------------------

    private static Response documentTypes(Request r) {
        Auth.requireVerifiedDevice(r);
        int perPage = r.query("per_page") == null ? 15 : Integer.parseInt(r.query("per_page"));
        JsonArray out = new JsonArray();
        for (JsonElement t : State.section("document_types").getAsJsonArray()) {
            if (out.size() < perPage) {
                out.add(t.deepCopy());
            }
        }
        return Response.ok(out);
    }

    private static JsonObject documentType(String type) {
        for (JsonElement t : State.section("document_types").getAsJsonArray()) {
            if (str(t.getAsJsonObject(), "type").equals(type)) {
                return t.getAsJsonObject();
            }
        }
        return null;
    }

    private static void checkNumber(Errors err, String type, String number) {
        boolean ok = switch (type) {
            case "PAN" -> number.matches("[A-Z]{5}\\d{4}[A-Z]");
            case "AADHAR_CARD" -> number.matches("[2-9]\\d{11}");
            default -> number.matches("[A-Za-z0-9/ -]{5,20}");
        };
        if (!ok) {
            err.add("document_number", "The document number is not valid.");
        }
    }

    /** A document may be sent again only after it was rejected, failed e-verification or was approved by e-KYC. */
    private static void checkUploadable(Errors err, String type) {
        JsonObject old = document(type);
        String status = str(old, "status");
        if (!old.entrySet().isEmpty() && !status.equals("REJECTED") && !status.equals("E-Verification failed")
                && !(str(old, "mode").equals("EKYC") && status.equals("APPROVED"))) {
            err.add("document_type", "This document is already uploaded.");
        }
    }

    /** Saves a document with its pictures, replacing the earlier one of its type. */
    private static void saveDocument(String type, String number, String holder, String validTill, JsonArray files, String mode, String status) {
        JsonObject t = documentType(type);
        JsonArray list = profileSection().getAsJsonArray("documents");
        list.remove(document(type));
        JsonObject d = new JsonObject();
        d.addProperty("type", type);
        d.addProperty("doc_display_name", str(t, "display_name"));
        d.addProperty("has_validity", str(t, "has_validity"));
        d.addProperty("mode", mode);
        d.addProperty("status", status);
        d.addProperty("document_number", number);
        d.addProperty("document_holder_name", holder);
        d.addProperty("valid_till", validTill);
        d.addProperty("remarks", "");
        d.addProperty("authoriser_name", "");
        d.addProperty("s3_url", files.size() > 0 ? files.get(0).getAsJsonObject().get("s3_url").getAsString() : "");
        d.add("files", files);
        d.addProperty("created_at", now());
        d.addProperty("updated_at", now());
        list.add(d);
        updateCompletion();
    }

    private static JsonArray storeFiles(Request.Multipart m, String part, String kind) {
        JsonArray files = new JsonArray();
        for (int i = 0; m.files().containsKey(part + "[" + i + "]"); i++) {
            String url = store(kind, m.files().get(part + "[" + i + "]"));
            JsonObject f = new JsonObject();
            f.addProperty("id", String.valueOf(i + 1));
            f.addProperty("attachment_id", url.substring(UPLOADS.length()));
            f.addProperty("s3_url", url);
            f.addProperty("uploaded_by_user_id", State.retailerString("user_id"));
            files.add(f);
        }
        return files;
    }

    private static Response uploadDocument(Request r) {
        Auth.requireVerifiedDevice(r);
        Request.Multipart m = r.multipart();
        Map<String, String> f = m.fields();
        String type = f.getOrDefault("document_type", "");
        JsonObject t = documentType(type);
        Errors err = new Errors();
        if (t == null) {
            err.add("document_type", "The document type is not valid.");
            return err.reply();
        }
        checkNumber(err, type, f.getOrDefault("document_number", ""));
        check(err, "document_holder_name", f.getOrDefault("document_holder_name", ""), "");
        String validTill = f.getOrDefault("valid_till", "");
        if (str(t, "has_validity").equals("1")) {
            try {
                if (!LocalDate.parse(validTill).isAfter(LocalDate.now())) {
                    err.add("valid_till", "The document has expired.");
                }
            } catch (DateTimeParseException e) {
                err.add("valid_till", "The valid till date is required.");
            }
        }
        if (!m.files().containsKey("files[0]")) {
            err.add("files", "Please upload the document pictures.");
        }
        synchronized (State.class) {
            checkUploadable(err, type);
            if (err.map.size() > 0) {
                return err.reply();
            }
            saveDocument(type, f.get("document_number"), f.get("document_holder_name"), validTill, storeFiles(m, "files", "document"), "UPLOAD", "UPLOADED");
        }
        return Response.success("The document is uploaded and waits for approval.");
    }

    // ---- onboarding and KYC --------------------------------------------------------------------------------------

    private static JsonObject onboarding() {
        synchronized (State.class) {
            JsonObject ret = State.retailer();
            JsonObject steps = ret.getAsJsonObject("onboarding_steps");
            JsonObject status = new JsonObject();
            JsonObject stepData = new JsonObject();
            for (String k : new String[]{"SERVICE_SETUP", "KYC", "ADD_MONEY"}) { // the tab order the app counts on
                status.add(k, steps.get(k).deepCopy());
                stepData.add(k, new JsonObject());
            }
            JsonObject files = new JsonObject();
            for (String type : KYC_DOCS) {
                JsonObject d = document(type);
                if (!d.entrySet().isEmpty()) {
                    JsonObject o = new JsonObject();
                    o.add("status", d.get("status"));
                    o.add("document_number", d.get("document_number"));
                    files.add(type, o);
                }
            }
            JsonObject names = new JsonObject();
            names.addProperty("personal_name", str(ret, "personal_name"));
            names.addProperty("business_name", str(ret, "business_name"));
            stepData.getAsJsonObject("KYC").add("files", files);
            stepData.getAsJsonObject("KYC").add("profile_data", names);
            JsonObject o = new JsonObject();
            o.add("steps_status", status);
            o.add("onboarding_steps", stepData);
            o.add("onboarding_documents", State.section("onboarding_documents").deepCopy());
            o.add("is_onboarding_completed", ret.get("is_onboarding_completed"));
            return o;
        }
    }

    /** Marks a step (as ShellRoutes' skip_step does): onboarding is complete with KYC done and the others done or skipped. */
    private static void setStep(String step, String status) {
        JsonObject steps = State.retailer().getAsJsonObject("onboarding_steps");
        steps.getAsJsonObject(step).addProperty("status", status);
        boolean done = true;
        for (String k : new String[]{"SERVICE_SETUP", "KYC", "ADD_MONEY"}) {
            String s = str(steps.getAsJsonObject(k), "status");
            done &= s.equals("completed") || (s.equals("skipped") && !k.equals("KYC"));
        }
        State.retailer().addProperty("is_onboarding_completed", done ? "1" : "0");
    }

    /**
     * KYC: PAN plus one identity document. The PAN is approved when its fifth letter is the initial of the
     * retailer's surname (as on a real PAN); the identity document waits for review.
     */
    private static Response processKyc(Request r) {
        Auth.requireVerifiedDevice(r);
        Request.Multipart m = r.multipart();
        Map<String, String> f = m.fields();
        Errors err = new Errors();
        String type = f.getOrDefault("document_type", "");
        String pan = f.getOrDefault("pan_no", "");
        synchronized (State.class) {
            for (String k : new String[]{"business_name", "personal_name"}) {
                check(err, k, f.getOrDefault(k, ""), current(k));
            }
            checkNumber(err, "PAN", pan);
            if (!State.section("onboarding_documents").getAsJsonObject().has(type)) {
                err.add("document_type", "The document type is not valid.");
            }
            JsonObject onFile = document(type);
            String number = onFile.entrySet().isEmpty() ? f.getOrDefault("document_number", "") : str(onFile, "document_number");
            if (onFile.entrySet().isEmpty()) {
                checkNumber(err, type, number);
                if (!m.files().containsKey("document_files[0]")) {
                    err.add("document_files", "Please upload the document pictures.");
                }
            }
            if (err.map.size() > 0) {
                return err.reply();
            }
            apply(jsonOf("business_name", f.get("business_name"), "personal_name", f.get("personal_name")), false);
            String[] names = f.get("personal_name").trim().split("\\s+");
            boolean panOk = pan.charAt(4) == Character.toUpperCase(names[names.length - 1].charAt(0));
            if (!str(document("PAN"), "status").equals("APPROVED")) {
                saveDocument("PAN", pan, f.get("personal_name"), "", new JsonArray(), "EKYC", panOk ? "APPROVED" : "E-Verification failed");
            }
            if (onFile.entrySet().isEmpty()) {
                saveDocument(type, number, f.get("personal_name"), "", storeFiles(m, "document_files", "kyc"), "UPLOAD", "UPLOADED");
            }
            String docStatus = str(document(type), "status");
            boolean kyc = str(document("PAN"), "status").equals("APPROVED") && !docStatus.equals("REJECTED");
            if (kyc) {
                State.retailer().addProperty("pan_number", pan);
                setStep("KYC", "completed");
            }
            JsonObject d = jsonOf("pan_status", str(document("PAN"), "status"), "aadhar_status", docStatus,
                    "is_kyc_completed", kyc ? "1" : "0", "is_onboarding_completed", State.retailerString("is_onboarding_completed"),
                    "pan_error_message", panOk ? "" : "The PAN does not belong to " + f.get("personal_name") + ".",
                    "aadhar_error_message", "");
            return Response.ok(d);
        }
    }

    private static JsonObject jsonOf(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }

    // ---- test fixtures (JDK types only: tests run inside Robolectric sandboxes) ----------------------------------

    /** JSON text of the retailer record and the profile section, for {@link #restore}. */
    public static String snapshot() {
        synchronized (State.class) {
            JsonObject o = new JsonObject();
            o.add("retailer", State.retailer().deepCopy());
            o.add("profile", profileSection().deepCopy());
            return o.toString();
        }
    }

    public static void restore(String snapshot) {
        synchronized (State.class) {
            JsonObject s = JsonParser.parseString(snapshot).getAsJsonObject();
            for (String section : s.keySet()) {
                JsonObject live = State.section(section).getAsJsonObject();
                live.keySet().clear();
                s.getAsJsonObject(section).entrySet().forEach(e -> live.add(e.getKey(), e.getValue()));
            }
            PENDING.clear();
        }
    }

    /** Merges JSON into the state's sections, e.g. {"retailer":{"is_onboarding_completed":"0"}}. */
    public static void edit(String json) {
        synchronized (State.class) {
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            o.keySet().forEach(s -> merge(o.getAsJsonObject(s), State.section(s).getAsJsonObject()));
        }
    }

    private static void merge(JsonObject from, JsonObject into) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            if (e.getValue().isJsonObject() && into.has(e.getKey()) && into.get(e.getKey()).isJsonObject()) {
                merge(e.getValue().getAsJsonObject(), into.getAsJsonObject(e.getKey()));
            } else {
                into.add(e.getKey(), e.getValue());
            }
        }
    }
}
