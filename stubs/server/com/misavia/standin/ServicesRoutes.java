// Part of the stand-in backend for tests (stubs/server); run it alone: mvn -q test-compile exec:exec@standin
package com.misavia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Endpoints of the area: the cash point (card sale and cash at POS on the card reader, device
 * lookup, request and activation; RS256 AsyncJWTApi wire), recharge (the HS256 AsynkJWTFlexi envelope), tickets
 * (HS256 AsynkJWTAPI, multipart photo upload), the POS sale report and the reprint of the last transaction. State:
 * sections "cashpoint", "flexi" and "support" of the data file; the operator list is the RECHARGE group's servicesArray.
 */
public final class ServicesRoutes {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private ServicesRoutes() {
    }

    static void register(Router r) {
        r.post("/pw/cashout/getdeviceid", pw(ServicesRoutes::deviceId));
        r.post("/pw/cashout/gettransno", pw(ServicesRoutes::transNo));
        r.post("/pw/cashout/transactiondetail", pw(ServicesRoutes::transactionDetail));
        r.post("/pw/cashout/servicedetails", pw(ServicesRoutes::serviceDetails));
        r.post("/pw/cashout/servicerequest", pw(ServicesRoutes::serviceRequest));
        r.post("/pw/cashout/savecashout", ServicesRoutes::saveCashout);
        r.post("/flexi/api", ServicesRoutes::flexi);
        r.post("/crm/TicketApi/masterData", crm(ServicesRoutes::masterData));
        r.post("/crm/TicketApi/raiseTicket", crm(ServicesRoutes::raiseTicket));
        r.post("/crm/TicketApi/getTicketData", crm(ServicesRoutes::ticketData));
        r.post("/crm/TicketApi/uploadRaiseTicketDocs", crm(ServicesRoutes::uploadDoc));
        r.get("/api/v1/retailer/pos_sale_report", ServicesRoutes::posSaleReport);
        r.post("/mainlinkpos/mobile/pw_reprint.php3", ServicesRoutes::reprint);
    }

    /** Sets the status of the retailer's card reader (ACTIVE, BLOCKED, WRONG), or takes it away (null): test set-up. */
    public static void cashPointDevice(String status) {
        synchronized (State.class) {
            JsonArray devices = section("cashpoint").getAsJsonArray("devices");
            JsonObject device = device();
            if (status == null) {
                devices.forEach(d -> d.getAsJsonObject().addProperty("status", "REPLACED"));
            } else if (device != null) {
                device.addProperty("status", status);
            } else {
                device = devices.get(0).getAsJsonObject();
                device.addProperty("status", status);
                devices.remove(device);
                devices.add(device);
            }
        }
    }

    /** A refused request: the message and the code the wire reports. */
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }

    private interface Action {
        JsonElement run(Request r, Map<String, Object> claims) throws Exception;
    }

    // ---- shared helpers ----

    private static JsonObject section(String name) {
        return State.section(name).getAsJsonObject();
    }

    private static String party() {
        return State.retailerString("misavia_party_code");
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : String.valueOf(v).trim();
    }

    private static double amount(String text, String what) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new Fail(400, "Invalid " + what + ": " + text);
        }
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static void requireParty(String code) {
        if (!party().equals(code)) {
            throw new Fail(403, "Unknown retailer code " + code);
        }
    }

    /** The retailer's session, sent as AES-encrypted accessToken/deviceToken headers (key md5(party code)[0..16]). */
    private static void requireAppSession(Request r) {
        String key = Crypto.partyKey(party());
        try {
            State.Session s = State.session(Crypto.aesDecrypt(key, r.header("accessToken")));
            if (s != null && State.deviceVerified(s.username(), Crypto.aesDecrypt(key, r.header("deviceToken")))) {
                return;
            }
        } catch (RuntimeException e) {
            // not the app's AES format: refused below
        }
        throw new Fail(401, "Your session has expired. Please log in again.");
    }

    /** Balance change of the retailer; false (and no change) when a debit is more than the balance. */
    private static boolean moveBalance(double delta) {
        JsonObject ret = State.retailer();
        double balance = ret.get("balance").getAsDouble();
        if (balance + delta < 0) {
            return false;
        }
        ret.addProperty("balance", Math.round((balance + delta) * 100) / 100.0);
        return true;
    }

    private static double balance() {
        return State.retailer().get("balance").getAsDouble();
    }

    /** The next transaction number of this area ("TXN" + the sequence of the cashpoint section), now the retailer's last one. */
    private static String nextTransNo() {
        JsonObject cp = section("cashpoint");
        long seq = cp.get("trans_seq").getAsLong() + 1;
        cp.addProperty("trans_seq", seq);
        State.retailer().addProperty("LastTransNo", "TXN" + seq);
        return "TXN" + seq;
    }

    // ---- cash point: RS256 {"token"} -> {"error", ["code",] "token"} ----

    private static Router.Handler pw(Action action) {
        return r -> {
            JsonObject out = new JsonObject();
            JsonElement claims;
            try {
                if (!Crypto.apiTokenValid(r.header("token"), State.key("api_username"), State.key("api_password"))) {
                    throw new Fail(401, "Invalid API credentials");
                }
                requireAppSession(r);
                Map<String, Object> c;
                try {
                    c = Crypto.rs256Claims(r.jsonString("token"));
                } catch (RuntimeException e) {
                    throw new Fail(401, "Invalid request token");
                }
                synchronized (State.class) {
                    claims = action.run(r, c);
                }
                out.addProperty("error", false);
            } catch (Fail f) {
                JsonObject msg = new JsonObject();
                msg.addProperty("msg", f.getMessage());
                claims = msg;
                out.addProperty("error", true);
                out.addProperty("code", f.code);
            }
            out.addProperty("token", Crypto.rs256(claims.toString()));
            return Response.json(200, out);
        };
    }

    /** The retailer's card reader: the last one registered that has not been replaced, or null. */
    private static JsonObject device() {
        JsonArray devices = section("cashpoint").getAsJsonArray("devices");
        for (int i = devices.size() - 1; i >= 0; i--) {
            JsonObject d = devices.get(i).getAsJsonObject();
            if (d.get("party_code").getAsString().equals(party()) && !"REPLACED".equals(d.get("status").getAsString())) {
                return d;
            }
        }
        return null;
    }

    private static JsonObject deviceId(Request r, Map<String, Object> c) {
        requireParty(str(c, "countercode"));
        JsonObject out = new JsonObject();
        JsonObject d = device();
        String status = d == null ? "NONE" : d.get("status").getAsString();
        out.addProperty("refcode", switch (status) {
            case "ACTIVE" -> "E000";
            case "BLOCKED" -> "E002";
            case "WRONG" -> "E003";
            default -> "E001";
        });
        if (d != null && status.equals("ACTIVE")) {
            out.addProperty("device_id", d.get("serial").getAsString());
            out.addProperty("transno", State.retailerString("LastTransNo"));
        }
        return out;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static JsonObject transNo(Request r, Map<String, Object> c) {
        String by = str(c, "paymentBy");
        String sum = Crypto.md5(str(c, "state") + "PW4.66.9" + str(c, "countercode") + str(c, "machineid") + str(c, "transno")
                + str(c, "amount") + "MPOS" + by + "SND");
        requireParty(str(c, "countercode"));
        JsonObject d = device();
        if (!sum.equals(str(c, "checksum"))) {
            return error("Checksum mismatch: the request was altered");
        }
        if (d == null || !d.get("status").getAsString().equals("ACTIVE") || !d.get("serial").getAsString().equals(str(c, "ezetapdeviceid"))) {
            return error("This card reader is not active for your account");
        }
        if (!State.retailerString("LastTransNo").equals(str(c, "transno"))) {
            return error("Your last transaction number is out of date. Please open the service again.");
        }
        JsonObject cp = section("cashpoint");
        double amount = amount(str(c, "amount"), "amount");
        double limit = cp.get(by.equals("CASH") ? "cash_limit" : "sale_limit").getAsDouble();
        if (!by.equals("CASH") && !by.equals("SALE")) {
            return error("Unknown payment type " + by);
        }
        if (amount < 1 || amount > limit) {
            return error("The amount must be between Rs 1 and Rs " + money(limit));
        }
        JsonArray orders = cp.getAsJsonArray("orders");
        JsonObject order = new JsonObject();
        order.addProperty("snd_transno", "SND" + party().substring(2) + String.format("%04d", orders.size() + 1));
        order.addProperty("party_code", party());
        order.addProperty("amount", str(c, "amount"));
        order.addProperty("paymentBy", by);
        order.addProperty("customerMobile", str(c, "customerMobile"));
        order.addProperty("status", "PENDING");
        orders.add(order);
        JsonObject out = new JsonObject();
        out.add("snd_transno", order.get("snd_transno"));
        return out;
    }

    /** The card reader's reply decides: authorised for this order and amount credits the wallet. */
    private static JsonObject transactionDetail(Request r, Map<String, Object> c) {
        requireParty(str(c, "countercode"));
        String sum = Crypto.md5((str(c, "state") + "PW4.66.9" + str(c, "countercode") + str(c, "machineid") + str(c, "transno") + str(c, "amount")
                + "MPOS" + str(c, "paymentBy") + str(c, "ezetaptransaction") + "TRANSACTION").replace("+", " "));
        if (!sum.equals(str(c, "checksum"))) {
            return error("Checksum mismatch: the request was altered");
        }
        JsonObject order = null;
        for (JsonElement e : section("cashpoint").getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("snd_transno").getAsString().equals(str(c, "snd_transno")) && o.get("party_code").getAsString().equals(party())) {
                order = o;
            }
        }
        if (order == null || !order.get("status").getAsString().equals("PENDING") || !order.get("paymentBy").getAsString().equals(str(c, "paymentBy"))
                || amount(str(c, "amount"), "amount") != amount(order.get("amount").getAsString(), "amount")) {
            throw new Fail(400, "No pending order " + str(c, "snd_transno") + " for this amount");
        }
        boolean paid = false;
        try {
            JsonObject reply = JsonParser.parseString(str(c, "ezetaptransaction")).getAsJsonObject();
            JsonObject result = reply.getAsJsonObject("result");
            JsonObject txn = result.getAsJsonObject("txn");
            paid = "success".equals(reply.get("status").getAsString()) && "AUTHORIZED".equals(txn.get("status").getAsString())
                    && order.get("snd_transno").getAsString().equals(result.getAsJsonObject("references").get("reference1").getAsString())
                    && amount(txn.get("amount").getAsString(), "amount") == amount(order.get("amount").getAsString(), "amount");
        } catch (RuntimeException e) {
            // not an authorised card reader reply: the order fails
        }
        double amount = amount(order.get("amount").getAsString(), "amount");
        if (paid) {
            moveBalance(amount);
        }
        String transno = nextTransNo();
        boolean cash = order.get("paymentBy").getAsString().equals("CASH");
        order.addProperty("status", paid ? "SUCCESS" : "FAILED");
        JsonObject sale = new JsonObject();
        JsonArray sales = section("cashpoint").getAsJsonArray("sales");
        sale.addProperty("id", Integer.toString(9001 + sales.size()));
        sale.addProperty("system_transaction_id", transno);
        sale.addProperty("transaction_date", now());
        sale.addProperty("sale_amount", money(amount));
        sale.addProperty("service_name", cash ? "Cash at POS" : "Card Sale");
        sale.addProperty("service_code", cash ? "CASHOUT-CASH_CARD" : "CASHOUT-SALES");
        sale.addProperty("status", paid ? "Success" : "Failed");
        sale.addProperty("party_code", party());
        sale.addProperty("mobile", order.get("customerMobile").getAsString());
        sale.addProperty("balance", money(balance()));
        sales.add(sale);
        JsonObject out = new JsonObject();
        out.addProperty("status", paid ? "SUCCESS" : "FAILED");
        out.addProperty("transno", transno);
        out.addProperty("amount", money(balance()));
        return out;
    }

    private static JsonObject serviceDetails(Request r, Map<String, Object> c) {
        requireParty(str(c, "agentcode"));
        JsonObject cp = section("cashpoint");
        JsonObject out = new JsonObject();
        for (String k : new String[]{"devicevendor", "devicemodel", "devicebank", "frequency"}) {
            out.add(k, cp.get(k).deepCopy());
        }
        return out;
    }

    private static JsonObject find(String list, String code) {
        for (JsonElement e : section("cashpoint").getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail(400, "Unknown " + list + " code " + code);
    }

    /** Registers the reader as the retailer's device (the earlier one is replaced) and charges the rent. */
    private static JsonObject serviceRequest(Request r, Map<String, Object> c) {
        requireParty(str(c, "agentcode"));
        String serial = str(c, "device_serno").toUpperCase();
        find("devicevendor", str(c, "devicevendor"));
        find("devicemodel", str(c, "devicemodel"));
        find("devicebank", str(c, "devicebank"));
        JsonObject frequency = find("frequency", str(c, "frequency"));
        if (serial.length() < 6) {
            throw new Fail(400, "Invalid device serial number");
        }
        JsonArray devices = section("cashpoint").getAsJsonArray("devices");
        for (JsonElement e : devices) {
            if (e.getAsJsonObject().get("serial").getAsString().equals(serial)) {
                throw new Fail(409, "Device " + serial + " is already registered");
            }
        }
        double rent = frequency.get("total").getAsDouble();
        if (!moveBalance(-rent)) {
            throw new Fail(402, "Insufficient balance for the rent of Rs " + money(rent));
        }
        cashPointDevice(null);
        JsonObject d = new JsonObject();
        d.addProperty("serial", serial);
        d.addProperty("party_code", party());
        for (String k : new String[]{"devicevendor", "devicemodel", "devicebank", "frequency"}) {
            d.addProperty(k, str(c, k));
        }
        d.addProperty("status", "ACTIVE");
        d.addProperty("activated_at", now());
        devices.add(d);
        JsonObject out = new JsonObject();
        out.addProperty("msg", "Device " + serial + " is activated. Rent of Rs " + money(rent) + " is charged to your wallet.");
        return out;
    }

    /** Request for a new reader (NEW) or to unblock one (BLOCKED); one open request of a kind at a time. */
    private static Response saveCashout(Request r) {
        String status = String.valueOf(r.jsonString("devicestatus"));
        JsonObject out = new JsonObject();
        synchronized (State.class) {
            JsonObject d = device();
            JsonArray requests = section("cashpoint").getAsJsonArray("requests");
            String refusal = !party().equals(r.jsonString("partycode")) ? "Unknown retailer code"
                    : status.equals("NEW") ? (d != null ? "You already have a card reader" : null)
                    : status.equals("BLOCKED") ? (d == null || !d.get("status").getAsString().equals("BLOCKED") ? "Your card reader is not blocked" : null)
                    : "Unknown request " + status;
            for (JsonElement e : requests) {
                if (e.getAsJsonObject().get("devicestatus").getAsString().equals(status) && e.getAsJsonObject().get("state").getAsString().equals("OPEN")) {
                    refusal = refusal == null ? "Your earlier request is still open" : refusal;
                }
            }
            out.addProperty("responseCode", refusal == null ? "0" : "1");
            out.addProperty("responseMsg", refusal == null ? "Request registered" : refusal);
            if (refusal == null) {
                JsonObject req = r.json().deepCopy();
                req.addProperty("state", "OPEN");
                req.addProperty("created_at", now());
                requests.add(req);
            }
        }
        return Response.json(200, out);
    }

    // ---- recharge: HS256 {"requestToken"} -> {"responseCode", "data" | "responseMessage"} ----

    private static Response flexi(Request r) {
        JsonObject out = new JsonObject();
        String key = State.key("flexi_jwt_key");
        try {
            if (!r.header("merchantId").equals("1")) {
                throw new Fail(400, "Unknown merchant");
            }
            requireAppSession(r);
            Map<String, Object> claims;
            try {
                claims = Crypto.hs256Claims(r.jsonString("requestToken"), key);
            } catch (RuntimeException e) {
                throw new Fail(401, "Invalid request token");
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> p = ((List<Map<String, Object>>) claims.get("parameters")).get(0);
            JsonElement payload;
            synchronized (State.class) {
                payload = switch (str(claims, "actionName")) {
                    case "getCircleandOperator" -> circleAndOperator(p);
                    case "getPlan" -> plan(p);
                    case "validatePlan" -> validatePlan(p);
                    case "doTransaction" -> doTransaction(p);
                    case "reQuery" -> reQuery(p);
                    case "getReport" -> report(p);
                    default -> throw new Fail(400, "Unknown action " + str(claims, "actionName"));
                };
            }
            out.addProperty("responseCode", "0");
            out.addProperty("data", Crypto.hs256(payload.toString(), key));
        } catch (Fail f) {
            out.addProperty("responseCode", "1");
            out.addProperty("responseMessage", f.getMessage());
        }
        return Response.json(200, out);
    }

    /** The operator list handed to the app (servicesArray of the RECHARGE group's api_details). */
    private static JsonArray services() {
        for (JsonElement g : State.section("service_groups").getAsJsonArray()) {
            if (g.getAsJsonObject().get("code").getAsString().equals("RECHARGE")) {
                return g.getAsJsonObject().getAsJsonObject("menu").getAsJsonObject("api_details").getAsJsonArray("servicesArray");
            }
        }
        throw new IllegalStateException("no RECHARGE service group");
    }

    private static JsonObject operator(String serviceCode, String operatorCode) {
        for (JsonElement s : services()) {
            if (s.getAsJsonObject().get("serviceCode").getAsString().equals(serviceCode)) {
                for (JsonElement o : s.getAsJsonObject().getAsJsonArray("operators")) {
                    if (o.getAsJsonObject().get("operatorCode").getAsString().equals(operatorCode)) {
                        return o.getAsJsonObject();
                    }
                }
            }
        }
        throw new Fail(400, "Operator " + operatorCode + " does not serve service " + serviceCode);
    }

    /** The circle's name; "*" (no circle) only for an operator without circles. */
    private static String circle(JsonObject operator, String circleCode) {
        JsonArray circles = operator.getAsJsonArray("circle");
        for (JsonElement c : circles) {
            if (c.getAsJsonObject().get("circleCode").getAsString().equals(circleCode)) {
                return c.getAsJsonObject().get("circleName").getAsString();
            }
        }
        if (circles.isEmpty() && circleCode.equals("*")) {
            return "All Circle";
        }
        throw new Fail(400, "Unknown circle " + circleCode + " for " + operator.get("operatorName").getAsString());
    }

    private static JsonObject circleAndOperator(Map<String, Object> p) {
        String mobile = str(p, "mobileNo");
        JsonObject best = null;
        for (JsonElement e : section("flexi").getAsJsonArray("number_series")) {
            String prefix = e.getAsJsonObject().get("prefix").getAsString();
            if (mobile.startsWith(prefix) && (best == null || prefix.length() > best.get("prefix").getAsString().length())) {
                best = e.getAsJsonObject();
            }
        }
        if (!mobile.matches("[6-9]\\d{9}") || best == null) {
            throw new Fail(404, "No operator found for " + mobile);
        }
        String service = best.get("serviceCode").getAsString();
        JsonObject operator = operator(service, best.get("operatorCode").getAsString());
        JsonObject fill = new JsonObject();
        fill.addProperty("serviceCode", service);
        fill.add("operatorCode", operator.get("operatorCode"));
        fill.add("operatorName", operator.get("operatorName"));
        fill.add("circleCode", best.get("circleCode"));
        fill.addProperty("circleName", circle(operator, best.get("circleCode").getAsString()));
        JsonObject out = new JsonObject();
        out.add("autoFill", fill);
        return out;
    }

    private static boolean direct(String operatorCode) {
        return section("flexi").getAsJsonArray("direct_operators").contains(new JsonPrimitive(operatorCode));
    }

    private static JsonObject plans(String operatorCode) {
        JsonElement plans = section("flexi").getAsJsonObject("plans").get(operatorCode);
        return plans == null ? new JsonObject() : plans.getAsJsonObject();
    }

    private static JsonObject plan(Map<String, Object> p) {
        requireParty(str(p, "merchantUserId"));
        JsonObject operator = operator(str(p, "serviceCode"), str(p, "operatorCode"));
        circle(operator, str(p, "circleCode"));
        JsonObject params = new JsonObject();
        params.addProperty("planCircleCode", str(p, "circleCode"));
        params.addProperty("subscriptionType", str(p, "serviceCode").equals("10") ? "DTH" : "PREPAID");
        params.addProperty("accountCode", str(p, "operatorCode") + "-" + str(p, "circleCode"));
        params.addProperty("partyCode", party());
        params.addProperty("partnerCode", "FLEXI");
        JsonObject out = new JsonObject();
        out.addProperty("direct", direct(str(p, "operatorCode")) ? "YES" : "NO");
        out.add("directParameters", params);
        out.add("plans", plans(str(p, "operatorCode")).deepCopy());
        return out;
    }

    private static JsonObject findPlan(String operatorCode, String planId) {
        for (Map.Entry<String, JsonElement> category : plans(operatorCode).entrySet()) {
            for (JsonElement e : category.getValue().getAsJsonArray()) {
                if (e.getAsJsonObject().get("planId").getAsString().equals(planId)) {
                    return e.getAsJsonObject();
                }
            }
        }
        throw new Fail(404, "Plan " + planId + " is not offered by " + operatorCode);
    }

    /** Convenience charge of a service: its percentage of the amount, to the paisa. */
    private static double charge(String serviceCode, double amount) {
        JsonElement percent = section("flexi").getAsJsonObject("charge_percent").get(serviceCode);
        return percent == null ? 0 : Math.round(amount * percent.getAsDouble()) / 100.0;
    }

    private static JsonObject validatePlan(Map<String, Object> p) {
        requireParty(str(p, "merchantUserId"));
        JsonObject plan = findPlan(str(p, "operatorCode"), str(p, "planId"));
        double mrp = amount(plan.get("mrp").getAsString(), "mrp");
        if (amount(str(p, "mrp"), "mrp") != mrp) {
            throw new Fail(400, "The price of plan " + str(p, "planId") + " is Rs " + plan.get("mrp").getAsString());
        }
        JsonObject out = new JsonObject();
        out.addProperty("charges", charge(str(p, "serviceCode"), mrp));
        out.add("mrp", plan.get("mrp"));
        return out;
    }

    private static JsonObject doTransaction(Map<String, Object> p) {
        requireParty(str(p, "merchantUserId"));
        String service = str(p, "serviceCode");
        JsonObject operator = operator(service, str(p, "operatorCode"));
        String circleName = circle(operator, str(p, "circleCode"));
        String number = str(p, "deviceNumber");
        if (!number.matches(switch (service) {
            case "10" -> "\\d{8,12}";
            case "9" -> "\\d{10}";
            default -> "[6-9]\\d{9}";
        })) {
            throw new Fail(400, "Invalid number " + number);
        }
        double amount = amount(str(p, "amount"), "amount");
        JsonObject flexi = section("flexi");
        if (amount <= 0 || amount > flexi.get("max_amount").getAsDouble()) {
            throw new Fail(400, "The amount must be between Rs 1 and Rs " + money(flexi.get("max_amount").getAsDouble()));
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> direct = p.get("directParameters") instanceof Map ? (Map<String, Object>) p.get("directParameters") : Map.of();
        if (direct(str(p, "operatorCode")) && amount(findPlan(str(p, "operatorCode"), str(direct, "planId")).get("mrp").getAsString(), "mrp") != amount) {
            throw new Fail(400, "Choose a plan of " + operator.get("operatorName").getAsString() + "; the amount must be its price");
        }
        double fee = charge(service, amount);
        if (amount(str(p, "convenienceCharge"), "charge") != fee) {
            throw new Fail(400, "The convenience charge is Rs " + money(fee));
        }
        JsonArray recharges = flexi.getAsJsonArray("recharges");
        for (JsonElement e : recharges) {
            if (e.getAsJsonObject().get("referenceNumber").getAsString().equals(str(p, "referenceNumber"))) {
                throw new Fail(409, "Duplicate reference number " + str(p, "referenceNumber"));
            }
        }
        if (!moveBalance(-(amount + fee))) {
            throw new Fail(402, "Insufficient balance: Rs " + money(balance()));
        }
        JsonElement behaviour = flexi.getAsJsonObject("operator_status").get(str(p, "operatorCode"));
        String status = behaviour == null ? "SUCCESS" : behaviour.getAsString().equals("DOWN") ? "FAILED" : "PENDING";
        JsonObject rec = new JsonObject();
        rec.addProperty("merchantTransno", nextTransNo());
        rec.addProperty("referenceNumber", str(p, "referenceNumber"));
        rec.addProperty("party_code", party());
        rec.addProperty("serviceCode", service);
        rec.add("operatorName", operator.get("operatorName"));
        rec.addProperty("circleName", circleName);
        rec.addProperty("deviceNumber", number);
        rec.addProperty("customerMobile", str(p, "customerMobile"));
        rec.addProperty("amount", money(amount));
        rec.addProperty("convenienceCharge", money(fee));
        rec.addProperty("totalAmount", money(amount + fee));
        rec.addProperty("transDateTime", now());
        rec.addProperty("rechargeStatus", status);
        rec.addProperty("refundDate", "");
        if (status.equals("FAILED")) {
            moveBalance(amount + fee);
            rec.addProperty("refundDate", now());
        }
        rec.addProperty("balance", money(balance()));
        recharges.add(rec);
        JsonObject out = new JsonObject();
        for (String k : new String[]{"merchantTransno", "operatorName", "deviceNumber", "transDateTime"}) {
            out.add(k, rec.get(k));
        }
        out.addProperty("status", status);
        return out;
    }

    /** A pending recharge is settled when the operator is asked (checkOperator); the payload is a JSON array. */
    private static JsonArray reQuery(Map<String, Object> p) {
        for (JsonElement e : section("flexi").getAsJsonArray("recharges")) {
            JsonObject rec = e.getAsJsonObject();
            if (rec.get("merchantTransno").getAsString().equals(str(p, "referenceNumber")) && rec.get("party_code").getAsString().equals(party())
                    && rec.get("serviceCode").getAsString().equals(str(p, "serviceCode"))) {
                if (rec.get("rechargeStatus").getAsString().equals("PENDING") && Boolean.parseBoolean(str(p, "checkOperator"))) {
                    rec.addProperty("rechargeStatus", "SUCCESS");
                }
                JsonArray out = new JsonArray();
                out.add(reportRow(rec));
                return out;
            }
        }
        throw new Fail(404, "No recharge " + str(p, "referenceNumber"));
    }

    private static JsonObject reportRow(JsonObject rec) {
        JsonObject row = new JsonObject();
        for (String k : new String[]{"merchantTransno", "operatorName", "deviceNumber", "customerMobile", "amount", "convenienceCharge",
                "totalAmount", "transDateTime", "rechargeStatus", "refundDate"}) {
            row.add(k, rec.get(k));
        }
        return row;
    }

    private static JsonArray report(Map<String, Object> p) {
        requireParty(str(p, "merchantUserId"));
        String ref = str(p, "referenceNumber"), number = str(p, "deviceNumber"), mobile = str(p, "customerMobile");
        String from = str(p, "fromDate"), to = str(p, "toDate");
        if (ref.isEmpty() && number.isEmpty() && mobile.isEmpty() && (from.isEmpty() || to.isEmpty())) {
            throw new Fail(400, "Give a reference, a number, a mobile number or a date range");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : section("flexi").getAsJsonArray("recharges")) {
            JsonObject rec = e.getAsJsonObject();
            String day = rec.get("transDateTime").getAsString().substring(0, 10);
            if (rec.get("party_code").getAsString().equals(party()) && rec.get("serviceCode").getAsString().equals(str(p, "serviceCode"))
                    && (ref.isEmpty() || ref.equals(rec.get("merchantTransno").getAsString()) || ref.equals(rec.get("referenceNumber").getAsString()))
                    && (number.isEmpty() || number.equals(rec.get("deviceNumber").getAsString()))
                    && (mobile.isEmpty() || mobile.equals(rec.get("customerMobile").getAsString()))
                    && (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) {
                out.add(reportRow(rec));
            }
        }
        return out;
    }

    // ---- tickets: HS256 {"requestToken"} (body, or query for the upload) -> {"responseToken"} ----

    private static Router.Handler crm(Action action) {
        return r -> {
            String key = State.key("jwt_key");
            JsonObject claims = new JsonObject();
            String token = r.query("requestToken") != null ? r.query("requestToken") : r.jsonString("requestToken");
            try {
                Map<String, Object> c;
                try {
                    c = Crypto.hs256Claims(token, key);
                } catch (RuntimeException e) {
                    throw new Fail(2, "SESSION OUT");
                }
                if (!party().equals(str(c, "userId")) || !"PW".equals(str(c, "sessionId"))) {
                    throw new Fail(2, "SESSION OUT");
                }
                synchronized (State.class) {
                    claims = action.run(r, c).getAsJsonObject();
                }
                claims.addProperty("responseCode", 0);
            } catch (Fail f) {
                claims.addProperty("responseCode", f.code == 2 ? 2 : 1);
                claims.addProperty("responseMsg", f.getMessage());
            }
            JsonObject out = new JsonObject();
            out.addProperty("responseToken", Crypto.hs256(claims.toString(), key));
            return Response.json(200, out);
        };
    }

    private static JsonObject masterData(Request r, Map<String, Object> c) {
        JsonObject crm = section("support");
        JsonObject out = new JsonObject();
        out.addProperty("responseMsg", "Master data");
        out.add("serviceGroupDetail", crm.get("service_groups").deepCopy());
        out.add("ticketTypeDetails", crm.get("ticket_types").deepCopy());
        return out;
    }

    private static JsonObject byField(String list, String field, String value) {
        for (JsonElement e : section("support").getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A ticket of a type mapped to its service group (a help-desk call back: of the type given), on a known transaction. */
    private static JsonObject raiseTicket(Request r, Map<String, Object> c) {
        requireParty(str(c, "partyCode"));
        JsonObject group = byField("service_groups", "serviceGroupId", str(c, "service"));
        JsonObject type = byField("ticket_types", "ticketTypeCode", str(c, "ticketSubTypCode"));
        boolean helpdesk = str(c, "ticketFor").equals("HELPDESK");
        if (group == null || type == null) {
            throw new Fail(1, "Unknown service or ticket type");
        }
        String parent = type.get("parentCode").getAsString();
        if (helpdesk ? !parent.equals(str(c, "ticketTypCode"))
                : !("," + group.get("mappedticket").getAsString().replace(" ", "") + ",").contains("," + parent + ",")) {
            throw new Fail(1, "This ticket type does not belong to " + group.get("serviceGroupName").getAsString());
        }
        if (str(c, "description").isEmpty()) {
            throw new Fail(1, "Describe the problem");
        }
        String transId = str(c, "transId");
        JsonArray tickets = section("support").getAsJsonArray("tickets");
        if (!transId.isEmpty()) {
            boolean known = false;
            for (JsonElement e : section("cashpoint").getAsJsonArray("sales")) {
                known |= e.getAsJsonObject().get("system_transaction_id").getAsString().equals(transId)
                        && e.getAsJsonObject().get("party_code").getAsString().equals(party());
            }
            if (!known) {
                throw new Fail(1, "Transaction " + transId + " not found");
            }
        }
        String attachment = str(c, "attachment");
        if (!attachment.isEmpty() && byField("uploads", "filePath", attachment) == null) {
            throw new Fail(1, "Unknown attachment " + attachment);
        }
        JsonObject t = new JsonObject();
        t.addProperty("ticketid", "TKT" + (1001 + tickets.size()));
        t.addProperty("creationDate", now());
        t.addProperty("transId", transId);
        t.add("serviceGroupName", group.get("serviceGroupName"));
        t.add("ticketSubTypeName", type.get("TicketTypeName"));
        t.addProperty("status", "Open");
        t.addProperty("partyCode", party());
        for (String k : new String[]{"description", "attachment", "ticketFor", "visitRequired", "campaignId"}) {
            t.addProperty(k, str(c, k));
        }
        tickets.add(t);
        JsonObject out = new JsonObject();
        out.addProperty("responseMsg", "Ticket " + t.get("ticketid").getAsString() + " is raised. We will get back to you soon.");
        out.add("ticketId", t.get("ticketid"));
        return out;
    }

    private static JsonObject ticketData(Request r, Map<String, Object> c) {
        String type = str(c, "requestType"), value = str(c, "requestValue");
        if (!type.equals("TransIdWise") && !(type.equals("PartyCodeWise") && value.equals(party()))) {
            throw new Fail(1, "Unknown request " + type);
        }
        JsonArray details = new JsonArray();
        for (JsonElement e : section("support").getAsJsonArray("tickets")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("partyCode").getAsString().equals(party()) && (type.equals("PartyCodeWise") || t.get("transId").getAsString().equals(value))) {
                JsonObject row = new JsonObject();
                for (String k : new String[]{"ticketid", "creationDate", "transId", "serviceGroupName", "ticketSubTypeName", "status", "assigneeRemark"}) {
                    if (t.has(k)) {
                        row.add(k, t.get(k));
                    }
                }
                details.add(row);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("totalTickets", details.size());
        out.addProperty("responseMsg", details.isEmpty() ? "No complaint found." : details.size() + " complaint(s)");
        out.add("ticketDetails", details);
        return out;
    }

    /** The photo of a ticket: one JPEG or PNG part "img" named as the claims say. */
    private static JsonObject uploadDoc(Request r, Map<String, Object> c) {
        Request.Part img = r.multipart().files().get("img");
        String name = str(c, "fileName");
        if (img == null || !img.filename().equals(name) || !r.header("image").equals(name)) {
            throw new Fail(1, "No photo named " + name + " received");
        }
        byte[] d = img.data();
        boolean jpeg = d.length > 3 && (d[0] & 0xff) == 0xFF && (d[1] & 0xff) == 0xD8;
        boolean png = d.length > 8 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G';
        if (!jpeg && !png) {
            throw new Fail(1, "The file is not a JPEG or PNG picture");
        }
        JsonArray uploads = section("support").getAsJsonArray("uploads");
        JsonObject u = new JsonObject();
        u.addProperty("filePath", "/tickets/" + party() + "/" + (uploads.size() + 1) + "_" + name);
        u.addProperty("size", d.length);
        uploads.add(u);
        JsonObject out = new JsonObject();
        out.addProperty("responseMsg", "Photo uploaded");
        out.add("filePath", u.get("filePath"));
        return out;
    }

    // ---- POS sale report (the session headers of HttpConnection) ----

    private static Response posSaleReport(Request r) {
        Auth.requireVerifiedDevice(r);
        String id = r.query("system_transaction_id"), date = r.query("transaction_date");
        JsonObject out = new JsonObject();
        if (date != null) {
            try {
                LocalDate.parse(date);
            } catch (RuntimeException e) {
                out.addProperty("status", "400");
                out.addProperty("error_message", "The date must be yyyy-MM-dd");
                return Response.json(400, out);
            }
        }
        JsonArray rows = new JsonArray();
        synchronized (State.class) {
            JsonArray sales = section("cashpoint").getAsJsonArray("sales");
            for (int i = sales.size() - 1; i >= 0; i--) {
                JsonObject s = sales.get(i).getAsJsonObject();
                if (s.get("party_code").getAsString().equals(party()) && (id == null || id.equals(s.get("system_transaction_id").getAsString()))
                        && (date == null || s.get("transaction_date").getAsString().startsWith(date))) {
                    JsonObject row = new JsonObject();
                    for (String k : new String[]{"id", "system_transaction_id", "transaction_date", "sale_amount", "service_name", "service_code", "status"}) {
                        row.add(k, s.get(k));
                    }
                    rows.add(row);
                }
            }
        }
        if (rows.isEmpty()) {
            out.addProperty("status", "404");
            out.addProperty("error_message", "No transactions found");
            return Response.json(404, out);
        }
        out.addProperty("status", "200");
        out.add("data", rows);
        return Response.json(200, out);
    }

    // ---- reprint: form POST -> "~~~f0##f1##…$$$" or "#Error_<message>$$$" ----

    private static Response reprint(Request r) {
        Map<String, String> form = new HashMap<>();
        for (String pair : r.text().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String text;
        synchronized (State.class) {
            // the retailer's latest card-reader sale or recharge, as {time, type, fields}
            String[] last = null;
            for (JsonElement e : section("cashpoint").getAsJsonArray("sales")) {
                JsonObject t = e.getAsJsonObject();
                last = later(last, t, t.get("transaction_date").getAsString(), new String[]{t.get("service_name").getAsString(),
                        t.get("balance").getAsString(), party(), t.get("system_transaction_id").getAsString(), "", t.get("service_code").getAsString(),
                        "CARD", "", "", t.get("mobile").getAsString(), t.get("sale_amount").getAsString(), t.get("status").getAsString()});
            }
            for (JsonElement e : section("flexi").getAsJsonArray("recharges")) {
                JsonObject t = e.getAsJsonObject();
                last = later(last, t, t.get("transDateTime").getAsString(), new String[]{"RECHARGE", t.get("balance").getAsString(), party(),
                        t.get("merchantTransno").getAsString(), "", t.get("serviceCode").getAsString(), t.get("operatorName").getAsString(),
                        t.get("circleName").getAsString(), t.get("referenceNumber").getAsString(), t.get("deviceNumber").getAsString(),
                        t.get("amount").getAsString(), t.get("rechargeStatus").getAsString()});
            }
            if (!party().equals(form.get("countercode")) || !"PW".equals(form.get("brand")) || !"LIVE".equals(form.get("loginstatus"))
                    || !State.retailer().getAsJsonObject("pw_login_data").get("machine_id").getAsString().equals(form.get("machineid"))) {
                text = "#Error_This terminal is not registered$$$";
            } else if (last == null) {
                text = "#Error_No transaction to reprint$$$";
            } else {
                last[5] = Long.toString(LocalDateTime.parse(last[0], TIME).atZone(ZoneId.systemDefault()).toEpochSecond());
                last[12] = last[12].toUpperCase();
                text = "~~~" + String.join("##", Arrays.copyOfRange(last, 1, last.length)) + "$$$";
            }
        }
        return Response.text(200, text);
    }

    /** {time, reprint fields…} of the later of two transactions of the retailer. */
    private static String[] later(String[] last, JsonObject t, String time, String[] fields) {
        if (!t.get("party_code").getAsString().equals(party()) || (last != null && last[0].compareTo(time) > 0)) {
            return last;
        }
        String[] out = new String[fields.length + 1];
        out[0] = time;
        System.arraycopy(fields, 0, out, 1, fields.length);
        return out;
    }
}
