// Part of the stand-in backend for tests (stubs/server); run it alone: mvn -q test-compile exec:exec@standin
package com.misavia.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

/**
 * Endpoints of the area: add money, payment requests, payouts, UPI. All but the PayU return
 * and the ticket master data use the AsyncJWTApi wire: a {"token"} RS256 JWS, the api-credential "token" header
 * and the session in the AES "accessToken"/"deviceToken" headers; replies are {"error","token"} with the answer
 * in the signed claims. Money moves only here: a paid top-up credits the wallet, a payout debits it.
 */
final class PaymentRoutes {
    private static final String HOST = "https://api.example/pw/";

    private PaymentRoutes() {
    }

    static void register(Router r) {
        r.post("/pw/olp/masterbanks", PaymentRoutes::olpMasterData);
        r.post("/pw/olp/inittransaction", PaymentRoutes::initTransaction);
        r.post("/pw/olp/payu/(success|failure)", PaymentRoutes::payuReturn);
        r.post("/pw/olp/razorpay/order", PaymentRoutes::razorpayOrder);
        r.post("/pw/olp/razorpay/response", PaymentRoutes::razorpayResponse);
        r.post("/pw/olp/upiresponse", PaymentRoutes::upiResponse);
        r.post("/pw/payreq/banks", PaymentRoutes::payRequestBanks);
        r.post("/pw/payreq/upload", PaymentRoutes::uploadSlip);
        r.post("/pw/payreq/request", PaymentRoutes::payRequest);
        r.post("/pw/payreq/records", PaymentRoutes::payRequestRecords);
        r.post("/pw/payout/init", PaymentRoutes::payoutInit);
        r.post("/pw/payout/request", PaymentRoutes::payoutRequest);
        r.post("/pw/onlinepayout/beneficiary", PaymentRoutes::beneficiaries);
        r.post("/pw/onlinepayout/start", PaymentRoutes::transfer);
        r.post("/pw/onlinepayout/report", PaymentRoutes::payoutReport);
        r.post("/pw/onlinepayout/masterdata", PaymentRoutes::ticketMasterData);
        r.post("/pw/faq", PaymentRoutes::payoutFaq);
        r.post("/pw/faq/document", PaymentRoutes::faqDocument);
    }

    // ---- the AsyncJWTApi wire ----

    private static JsonObject section(String name) {
        return State.section("payments").getAsJsonObject().getAsJsonObject(name);
    }

    private static String party() {
        return State.retailerString("misavia_party_code");
    }

    private static Map<String, Object> claims(Request r, String prefix) {
        return claims(r, prefix, true);
    }

    /**
     * Checks an AsyncJWTApi request (the session too, unless the helper sends none: AsyncJWTAeps) and returns its
     * claims; the api credentials are keys.<prefix>api_username/_password.
     */
    private static Map<String, Object> claims(Request r, String prefix, boolean session) {
        if (!Crypto.apiTokenValid(r.header("token"), State.key(prefix + "api_username"), State.key(prefix + "api_password"))) {
            throw refuse("Invalid API credentials");
        }
        Map<String, Object> claims;
        try {
            claims = Crypto.rs256Claims(r.json().get("token").getAsString());
        } catch (RuntimeException e) {
            throw refuse("Invalid request token");
        }
        State.Session user = null;
        try {
            String key = Crypto.partyKey(party());
            user = State.session(Crypto.aesDecrypt(key, r.header("accessToken")));
            if (user != null && !State.deviceVerified(user.username(), Crypto.aesDecrypt(key, r.header("deviceToken")))) {
                user = null;
            }
        } catch (RuntimeException e) {
            user = null;
        }
        if (session && user == null) {
            throw refuse("Your session has expired. Please log in again.");
        }
        for (String field : new String[]{"partyCode", "agentcode", "countercode", "partycode", "counterCode", "agentCode"}) {
            String expected = "agentCode".equals(field) ? State.retailerString("agent_code") : party();
            if (claims.containsKey(field) && !expected.equals(claims.get(field))) {
                throw refuse("Unknown retailer " + claims.get(field));
            }
        }
        return claims;
    }

    private static String str(Map<String, Object> claims, String name) {
        Object v = claims.get(name);
        return v == null ? "" : String.valueOf(v).trim();
    }

    private static Response reply(JsonObject claims) {
        JsonObject o = new JsonObject();
        o.addProperty("error", false);
        o.addProperty("token", Crypto.rs256(claims.toString()));
        return Response.json(200, o);
    }

    /** A refusal the app shows as a toast of claims.msg. */
    private static Response.Halt refuse(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("error", true);
        o.addProperty("code", 400);
        o.addProperty("token", Crypto.rs256(obj("msg", msg).toString()));
        return Response.json(200, o).halt();
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, new Gson().toJsonTree(value));
        return o;
    }

    private static BigDecimal amount(String text) {
        try {
            BigDecimal a = new BigDecimal(text);
            if (a.signum() > 0) {
                return a;
            }
        } catch (RuntimeException e) {
            // not a number
        }
        throw refuse("Invalid amount: " + text);
    }

    private static BigDecimal balance() {
        return State.retailer().get("balance").getAsBigDecimal();
    }

    /** Moves the wallet by delta (synchronized on State by the caller) and returns the new balance. */
    private static BigDecimal move(BigDecimal delta, String transNo) {
        BigDecimal b = balance().add(delta);
        State.retailer().addProperty("balance", b.doubleValue());
        State.retailer().addProperty("LastTransNo", transNo);
        return b;
    }

    private static JsonArray records(String kind) {
        JsonObject records = State.section("records").getAsJsonObject();
        return records.has(kind) ? records.getAsJsonArray(kind) : new JsonArray();
    }

    private static JsonObject find(String kind, String field, String value) {
        for (JsonElement e : records(kind)) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String sha512(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-512").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- add money ----

    private static Response olpMasterData(Request r) {
        claims(r, "");
        JsonObject olp = section("olp");
        JsonArray modes = new JsonArray();
        for (JsonElement m : olp.getAsJsonArray("modes")) {
            JsonObject mode = m.getAsJsonObject().deepCopy();
            mode.remove("provider");
            modes.add(mode);
        }
        JsonObject response = new JsonObject();
        response.add("olpmode", modes);
        response.addProperty("createOrderApi", HOST + "olp/razorpay/order");
        response.addProperty("razorResponseApi", HOST + "olp/razorpay/response");
        response.add("bankinfo", olp.get("banks"));
        return reply(obj("response", response));
    }

    /** Opens a top-up order for a mode within its limits and answers what the mode's gateway needs. */
    private static Response initTransaction(Request r) {
        Map<String, Object> c = claims(r, "");
        JsonObject olp = section("olp");
        JsonObject mode = null;
        for (JsonElement m : olp.getAsJsonArray("modes")) {
            if (m.getAsJsonObject().get("code").getAsString().equals(str(c, "payment_mode"))) {
                mode = m.getAsJsonObject();
            }
        }
        if (mode == null || "XP".equals(str(c, "payment_mode"))) {
            throw refuse("Payment mode not available");
        }
        BigDecimal amount = amount(str(c, "amount"));
        if (amount.compareTo(mode.get("Min").getAsBigDecimal()) < 0 || amount.compareTo(mode.get("Max").getAsBigDecimal()) > 0) {
            throw refuse("Amount must be between Rs " + mode.get("Min").getAsString() + " and Rs " + mode.get("Max").getAsString());
        }
        JsonArray banks = olp.getAsJsonObject("banks").getAsJsonArray(str(c, "payment_mode"));
        if (banks != null && !banks.toString().contains("\"code\":\"" + str(c, "bank") + "\"")) {
            throw refuse("Select a bank");
        }
        String key = olp.get("UPI".equals(mode.get("provider").getAsString()) ? "upi_merchant_key" : "merchant_key").getAsString();
        JsonObject order = new JsonObject();
        JsonObject response = new JsonObject();
        synchronized (State.class) {
            String txnid = "OLP" + (100001 + records("topups").size());
            String email = party() + "@gmail.com";
            String salt = olp.get("salt").getAsString();
            String paymentHash = sha512(String.join("|", key, txnid, str(c, "amount"), "PW", party(), email, "", "", "", "", "", "", "", "", "", "", salt));
            order.addProperty("txnid", txnid);
            order.addProperty("amount", amount);
            order.addProperty("mode", str(c, "payment_mode"));
            order.addProperty("provider", mode.get("provider").getAsString());
            order.addProperty("bank", str(c, "bank"));
            order.addProperty("payment_hash", paymentHash);
            order.addProperty("status", "PENDING");
            State.record("topups", order);
            response.addProperty("TransactionId", txnid);
            response.addProperty("MerchantKey", key);
            response.addProperty("SuccessUrl", HOST + "olp/payu/success");
            response.addProperty("FailureUrl", HOST + "olp/payu/failure");
            response.addProperty("OnePayUrl", HOST + "onepay");
            response.addProperty("ApiKey", olp.get("onepay_api_key").getAsString());
            response.addProperty("TxnType", "DIRECT");
            response.addProperty("ProviderId", mode.get("provider").getAsString());
            response.addProperty("payment_hash", paymentHash);
            String user = key + ":" + party();
            String[][] commands = {{"vas_for_mobile_sdk_hash", "vas_for_mobile_sdk", "default"},
                    {"payment_related_details_for_mobile_sdk_hash", "payment_related_details_for_mobile_sdk", user},
                    {"delete_user_card_hash", "delete_user_card", user}, {"get_user_cards_hash", "get_user_cards", user},
                    {"edit_user_card_hash", "edit_user_card", user}, {"save_user_card_hash", "save_user_card", user}};
            for (String[] cmd : commands) {
                response.addProperty(cmd[0], sha512(key + "|" + cmd[1] + "|" + cmd[2] + "|" + salt));
            }
        }
        return reply(obj("response", response));
    }

    /** Settles a pending order once: a paid one credits the wallet. Returns the new balance, or null when unpaid. */
    private static BigDecimal settle(JsonObject order, boolean paid, String reference) {
        if (!"PENDING".equals(order.get("status").getAsString())) {
            throw refuse("Transaction " + order.get("txnid").getAsString() + " is already " + order.get("status").getAsString());
        }
        order.addProperty("status", paid ? "SUCCESS" : "FAILED");
        order.addProperty("reference", reference);
        return paid ? move(order.get("amount").getAsBigDecimal(), order.get("txnid").getAsString()) : null;
    }

    /** PayU's form post to the order's success or failure URL, carrying the request's payment hash. */
    private static Response payuReturn(Request r) {
        Map<String, String> form = new HashMap<>();
        for (String pair : r.text().split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        boolean success = "success".equals(r.group(1)) && "success".equals(form.get("status"));
        synchronized (State.class) {
            JsonObject order = find("topups", "txnid", String.valueOf(form.get("txnid")));
            // Payment is accepted here only when the posted hash equals the request hash stored by
            // initTransaction. PayU itself posts back a different response hash, which is a
            // SHA-512 over the salt, status and order fields in reverse order, ending with txnid
            // and key, so it is never the request hash.
            if (order == null || !order.get("payment_hash").getAsString().equals(form.get("hash"))
                    || order.get("amount").getAsBigDecimal().compareTo(new BigDecimal(String.valueOf(form.get("amount")))) != 0) {
                return Response.error(400, "INVALID_PAYMENT", "Unknown transaction or hash mismatch");
            }
            settle(order, success, String.valueOf(form.get("mihpayid")));
            return Response.json(200, obj("status", order.get("status").getAsString()));
        }
    }

    private static Response razorpayOrder(Request r) {
        Map<String, Object> c = claims(r, "");
        synchronized (State.class) {
            JsonObject order = find("topups", "txnid", str(c, "sndTrasno"));
            if (order == null || order.get("amount").getAsBigDecimal().compareTo(amount(str(c, "Amount"))) != 0
                    || !order.get("bank").getAsString().equals(str(c, "BankCode"))) {
                throw refuse("Unknown transaction " + str(c, "sndTrasno"));
            }
            // The id comes from the first 14 hex characters of SHA-512(txnid), so asking again for
            // the same txnid yields the same id. Razorpay's Orders API instead issues the order id
            // itself when the order is created.
            String id = "order_" + sha512(order.get("txnid").getAsString()).substring(0, 14);
            order.addProperty("razorpay_order_id", id);
            return reply(obj("response", id));
        }
    }

    /** Razorpay's answer as the app forwards it: paid when it names a payment id (and the order the app made). */
    private static Response razorpayResponse(Request r) {
        Map<String, Object> c = claims(r, "");
        JsonObject params = JsonParser.parseString(str(c, "mposparams")).getAsJsonObject();
        JsonObject answer;
        try {
            answer = JsonParser.parseString(str(c, "razorPayResponse")).getAsJsonObject();
        } catch (RuntimeException e) {
            answer = new JsonObject();
        }
        JsonObject data = new JsonObject();
        synchronized (State.class) {
            JsonObject order = find("topups", "txnid", params.get("txnsnd").getAsString());
            if (order == null) {
                throw refuse("Unknown transaction");
            }
            String orderId = order.has("razorpay_order_id") ? order.get("razorpay_order_id").getAsString() : "";
            // Payment counts as made when the answer carries razorpay_payment_id and the order id
            // matches. Razorpay checkout also returns razorpay_signature, an HMAC-SHA256 over
            // "order id|payment id" keyed with the account secret, and this stub does not read it.
            boolean paid = answer.has("razorpay_payment_id") && orderId.equals(params.get("razorPayOrderId").getAsString());
            settle(order, paid, paid ? answer.get("razorpay_payment_id").getAsString() : "");
            data.addProperty("status", paid ? 1 : 2);
            data.addProperty("message", paid ? "Money added to your wallet" : "Payment failed");
            data.add("amount", order.get("amount"));
            data.add("transactionId", order.get("txnid"));
        }
        return reply(obj("data", data));
    }

    /** The UPI SDK's result as the app forwards it: S credits the wallet, P stays pending, anything else fails. */
    private static Response upiResponse(Request r) {
        Map<String, Object> c = claims(r, "");
        JsonObject out = new JsonObject();
        out.addProperty("error", false);
        synchronized (State.class) {
            JsonObject order = find("topups", "txnid", str(c, "orderNo"));
            if (order == null || order.get("amount").getAsBigDecimal().compareTo(amount(str(c, "txnAmount"))) != 0) {
                out.addProperty("error", true);
                out.addProperty("msg", "Unknown transaction " + str(c, "orderNo"));
                return reply(out);
            }
            String status = str(c, "statusCode");
            if ("P".equals(status)) {
                out.addProperty("transStatus", "P");
                out.addProperty("message", "Transaction pending");
                return reply(out);
            }
            BigDecimal balance = settle(order, "S".equals(status), str(c, "refId"));
            out.addProperty("transStatus", balance == null ? "F" : "S");
            out.addProperty("message", balance == null ? "Failed" : "Money added to your wallet");
            if (balance != null) {
                out.addProperty("curbal", balance.toPlainString());
                out.addProperty("lasttransno", order.get("txnid").getAsString());
            }
        }
        return reply(out);
    }

    // ---- payment requests ----

    private static Response payRequestBanks(Request r) {
        claims(r, "");
        JsonObject payreq = section("payreq");
        JsonObject response = new JsonObject();
        response.add("payMode", payreq.get("modes"));
        response.add("bankinfo", payreq.get("banks"));
        return reply(obj("response", response));
    }

    /** Keeps an image slip (JPEG or PNG, at most 5 MB) and answers the URL it is kept under. */
    private static Response uploadSlip(Request r) {
        Map<String, Object> c = claims(r, "");
        byte[] file;
        try {
            file = Base64.getMimeDecoder().decode(str(c, "filedata"));
        } catch (IllegalArgumentException e) {
            file = new byte[0];
        }
        boolean image = file.length > 4 && ((file[0] & 0xFF) == 0xFF && (file[1] & 0xFF) == 0xD8 || file[1] == 'P' && file[2] == 'N' && file[3] == 'G');
        if (!image || file.length > 5 * 1024 * 1024) {
            throw refuse("Upload a JPEG or PNG image of at most 5 MB");
        }
        JsonObject upload = new JsonObject();
        synchronized (State.class) {
            String url = HOST + "payreq/slips/" + (records("slips").size() + 1) + "-" + str(c, "filename").replaceAll("[^A-Za-z0-9._-]", "_");
            upload.addProperty("url", url);
            upload.addProperty("filename", str(c, "filename"));
            upload.addProperty("size", file.length);
            State.record("slips", upload);
        }
        return reply(obj("url", upload.get("url").getAsString()));
    }

    private static JsonObject payMode(int id) {
        for (JsonElement m : section("payreq").getAsJsonArray("modes")) {
            if (m.getAsJsonObject().get("mode_id").getAsInt() == id) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    /** Records a deposit the retailer reports; the answer is shown as is, a refusal included. */
    private static Response payRequest(Request r) {
        Map<String, Object> c = claims(r, "");
        int modeId = (int) Double.parseDouble(str(c, "modeId"));
        JsonObject mode = payMode(modeId);
        String error = null;
        JsonObject request = new JsonObject();
        if (mode == null) {
            error = "Unknown payment mode";
        } else {
            request.addProperty("mode", mode.get("name").getAsString());
            request.addProperty("mode_id", modeId);
            request.addProperty("amount", amount(str(c, "amount")).toPlainString());
            for (String f : new String[]{"remarks", "bankId", "bankAccountNo", "depositDate", "depositBranchcode", "slipfile", "chequeNo", "chequeDate", "chequeBank", "referenceNumber"}) {
                request.addProperty(f, str(c, f));
            }
            if (modeId != 1) {
                JsonObject bank = null;
                for (JsonElement b : section("payreq").getAsJsonArray("banks")) {
                    if (b.getAsJsonObject().get("bank_id").getAsString().equals(str(c, "bankId"))) {
                        bank = b.getAsJsonObject();
                    }
                }
                JsonObject account = new JsonObject();
                account.addProperty("acc", str(c, "bankAccountNo"));
                account.addProperty("reqid", str(c, "bank_req_id"));
                if (bank == null || !bank.getAsJsonArray("acclist").contains(account)) {
                    error = "Select one of the company's bank accounts";
                } else if (!str(c, "depositDate").matches("\\d{4}-\\d{2}-\\d{2}") || LocalDate.parse(str(c, "depositDate")).isAfter(LocalDate.now())) {
                    error = "The deposit date cannot be in the future";
                } else if (mode.has("attachment_req") && mode.get("attachment_req").getAsBoolean() && find("slips", "url", str(c, "slipfile")) == null) {
                    error = "Upload the payment slip";
                } else if (modeId == 3 && (str(c, "chequeNo").isEmpty() || str(c, "chequeBank").isEmpty())) {
                    error = "Enter the cheque details";
                } else {
                    request.addProperty("bankname", bank.get("bank_name").getAsString());
                }
            }
        }
        String message;
        synchronized (State.class) {
            if (error == null) {
                request.addProperty("status", "Pending");
                request.addProperty("date", LocalDate.now().toString());
                State.record("payment_requests", request);
                message = "Payment request of Rs " + request.get("amount").getAsString() + " sent. Request no. " + request.get("id").getAsString();
            } else {
                message = error;
            }
        }
        return reply(obj("result", obj("data", obj("response", message))));
    }

    private static String get(JsonObject o, String field) {
        return o.has(field) ? o.get(field).getAsString() : "";
    }

    private static boolean inRange(String date, String from, String to) {
        return date.compareTo(from) >= 0 && date.compareTo(to) <= 0;
    }

    private static Response payRequestRecords(Request r) {
        Map<String, Object> c = claims(r, "");
        String[] statuses = {"Pending", "Approved", "Revoked"};
        int status = (int) Double.parseDouble(str(c, "status"));
        JsonArray rows = new JsonArray();
        synchronized (State.class) {
            for (JsonElement e : records("payment_requests")) {
                JsonObject q = e.getAsJsonObject();
                if (status >= 1 && status <= 3 && statuses[status - 1].equals(get(q, "status")) && inRange(get(q, "date"), str(c, "fromdate"), str(c, "todate"))) {
                    JsonObject row = new JsonObject();
                    String[][] map = {{"countercode", null}, {"date", "date"}, {"mode", "mode"}, {"bankname", "bankname"},
                            {"bank_account_no", "bankAccountNo"}, {"deposit_date", "depositDate"}, {"amount", "amount"}, {"status", "status"},
                            {"narration", "remarks"}, {"chequeno", "chequeNo"}, {"chequedate", "chequeDate"}, {"cheque_bank_name", "chequeBank"},
                            {"bank_ref_number", "referenceNumber"}, {"receipt_url", "slipfile"}, {"revoke_msg", "revoke_msg"}};
                    for (String[] m : map) {
                        row.addProperty(m[0], m[1] == null ? party() : get(q, m[1]));
                    }
                    rows.add(row);
                }
            }
        }
        return reply(obj("data", rows.isEmpty() ? obj("error", "No payment requests found") : obj("response", rows)));
    }

    // ---- payouts ----

    private static JsonObject beneficiary(String id) {
        for (JsonElement b : section("payout").getAsJsonArray("beneficiaries")) {
            if (b.getAsJsonObject().get("id").getAsString().equals(id)) {
                return b.getAsJsonObject();
            }
        }
        throw refuse("Unknown beneficiary " + id);
    }

    /** Checks that the beneficiary fields sent are those on record and that it may be paid. */
    private static JsonObject payable(Map<String, Object> c) {
        JsonObject b = beneficiary(str(c, "benif_id"));
        if (!b.get("account_number").getAsString().equals(str(c, "accno")) || !b.get("ifsc_code").getAsString().equals(str(c, "ifsc"))) {
            throw refuse("Beneficiary details do not match");
        }
        if (!"APPROVED".equals(b.get("status").getAsString())) {
            throw refuse("Beneficiary " + b.get("beneficiary_name").getAsString() + " is not approved yet");
        }
        return b;
    }

    private static Response payoutInit(Request r) {
        claims(r, "");
        JsonObject party = new JsonObject();
        JsonArray previous = new JsonArray();
        synchronized (State.class) {
            party.addProperty("balance", balance().setScale(2).toPlainString());
            for (JsonElement e : records("payout_requests")) {
                JsonObject q = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                String[][] map = {{"Benificiary_Name", "beneficiary_name"}, {"Account_Number", "account_number"}, {"Bankname", "bank_name"},
                        {"IFSC", "ifsc_code"}, {"Account_Type", "account_type"}, {"Benificiary_State", "state"}, {"Amount", "amount"},
                        {"Status", "status"}, {"Request_Date", "created_at"}, {"Revoked_Remark", "revoked_remark"}};
                for (String[] m : map) {
                    row.addProperty(m[0], get(q, m[1]));
                }
                previous.add(row);
            }
        }
        party.add("Beneficiary", section("payout").get("beneficiaries"));
        party.add("PreviosRequest", previous);
        return reply(obj("PartyArr", party));
    }

    /** A cash payout request: the amount is held from the wallet until the company pays it out. */
    private static Response payoutRequest(Request r) {
        Map<String, Object> c = claims(r, "");
        JsonObject b = payable(c);
        BigDecimal amount = amount(str(c, "amount"));
        JsonObject request = b.deepCopy();
        synchronized (State.class) {
            if (amount.compareTo(balance()) > 0) {
                return reply(obj("error", "Insufficient balance"));
            }
            request.addProperty("amount", amount.toPlainString());
            request.addProperty("status", "PENDING");
            State.record("payout_requests", request);
            move(amount.negate(), "PR" + request.get("id").getAsString());
        }
        return reply(obj("response", "Payout request of Rs " + amount.toPlainString() + " to " + b.get("beneficiary_name").getAsString()
                + " sent. Request no. PR" + request.get("id").getAsString()));
    }

    private static Response beneficiaries(Request r) {
        claims(r, "");
        JsonObject out = new JsonObject();
        out.add("benfDetails", section("payout").get("beneficiaries"));
        out.add("modeLimit", section("payout").get("limits"));
        return reply(out);
    }

    /** An instant or regular bank transfer within the mode's limits and the balance; the wallet is debited. */
    private static Response transfer(Request r) {
        Map<String, Object> c = claims(r, "");
        JsonObject limit = section("payout").getAsJsonObject("limits").getAsJsonObject(str(c, "type"));
        if (limit == null) {
            throw refuse("Unknown transfer type " + str(c, "type"));
        }
        JsonObject b = payable(c);
        BigDecimal amount = amount(str(c, "amount"));
        if (amount.compareTo(limit.get("min_amount").getAsBigDecimal()) < 0 || amount.compareTo(limit.get("max_amount").getAsBigDecimal()) > 0) {
            throw refuse(str(c, "type") + " transfers take Rs " + limit.get("min_amount").getAsString() + " to Rs " + limit.get("max_amount").getAsString());
        }
        JsonObject result = new JsonObject();
        synchronized (State.class) {
            if (amount.compareTo(balance()) > 0) {
                throw refuse("Insufficient balance");
            }
            JsonObject t = new JsonObject();
            String n = String.valueOf(100001 + records("payout_transfers").size());
            t.addProperty("Trans_No", "PT" + n);
            t.addProperty("Snd_Trans_No", "SND" + n);
            t.addProperty("Bank_Ref_No", "INSTANT".equals(str(c, "type")) ? "IMPS" + n : "");
            t.addProperty("Mode", str(c, "type"));
            t.addProperty("Amount", amount.toPlainString());
            t.addProperty("Date", LocalDate.now().toString());
            t.addProperty("Trans_status", "INSTANT".equals(str(c, "type")) ? "SUCCESS" : "hold");
            t.addProperty("fund_transfer_status", "INSTANT".equals(str(c, "type")) ? "TRANSFERRED" : "QUEUED");
            t.addProperty("refund_status", "");
            t.addProperty("Refund_Date", "");
            String[][] map = {{"benfName", "beneficiary_name"}, {"accountNo", "account_number"}, {"accountType", "account_type"},
                    {"bankName", "bank_name"}, {"bankState", "state"}, {"bankIFSC", "ifsc_code"}};
            for (String[] m : map) {
                t.add(m[0], b.get(m[1]));
            }
            State.record("payout_transfers", t);
            t.addProperty("serno", t.get("id").getAsString());
            move(amount.negate(), t.get("Trans_No").getAsString());
            result.add("Date", t.get("Date"));
            result.add("ReferenceNumber", t.get("Bank_Ref_No"));
            result.add("TransactionNumber", t.get("Trans_No"));
            result.add("Amount", t.get("Amount"));
            result.addProperty("msg", "INSTANT".equals(str(c, "type")) ? "Money sent to the beneficiary" : "Transfer queued for the next bank cycle");
        }
        return reply(obj("result", result));
    }

    private static Response payoutReport(Request r) {
        Map<String, Object> c = claims(r, "report_");
        if (str(c, "fromdate").isEmpty() || str(c, "todate").isEmpty()) {
            throw refuse("Select the start and end dates");
        }
        JsonArray rows = new JsonArray();
        synchronized (State.class) {
            for (JsonElement e : records("payout_transfers")) {
                JsonObject t = e.getAsJsonObject();
                if (("ALL".equals(str(c, "trans_type")) || str(c, "trans_type").equals(get(t, "Mode"))) && inRange(get(t, "Date"), str(c, "fromdate"), str(c, "todate"))) {
                    rows.add(t.deepCopy());
                }
            }
        }
        return reply(obj("result", obj("result", rows)));
    }

    /** The online payout's FAQ reply: marquee, FAQ documents (without their file), error codes, the CRM login of tickets. */
    private static Response payoutFaq(Request r) {
        claims(r, "");
        JsonObject data = section("faq").deepCopy();
        data.getAsJsonArray("faq").forEach(doc -> doc.getAsJsonObject().remove("url"));
        return reply(obj("data", data));
    }

    /** Where an FAQ document of the online payout is (MyFaqAdapter asks with its document_id). */
    private static Response faqDocument(Request r) {
        Map<String, Object> c = claims(r, "", false);
        for (JsonElement doc : section("faq").getAsJsonArray("faq")) {
            if (doc.getAsJsonObject().get("document_id").getAsString().equals(str(c, "document_id"))) {
                return reply(obj("document_url", doc.getAsJsonObject().get("url").getAsString()));
            }
        }
        throw refuse("Document not found");
    }

    /** The CRM master data (the crm section) on the HS256 {"requestToken"} -> {"responseToken"} wire. */
    private static Response ticketMasterData(Request r) {
        String key = State.key("jwt_key");
        JsonObject out = new JsonObject();
        try {
            boolean known = party().equals(Crypto.hs256Claims(r.json().get("requestToken").getAsString(), key).get("userId"));
            out.addProperty("responseCode", known ? 0 : 1);
            out.addProperty("responseMsg", known ? "OK" : "Unknown user.");
            synchronized (State.class) {
                out.add("serviceGroupDetail", State.section("crm").getAsJsonObject().get("serviceGroupDetail").deepCopy());
                out.add("ticketTypeDetails", State.section("crm").getAsJsonObject().get("ticketTypeDetails").deepCopy());
            }
        } catch (RuntimeException e) {
            out.addProperty("responseCode", 2);
            out.addProperty("responseMsg", "Invalid request token.");
        }
        return Response.json(200, obj("responseToken", Crypto.hs256(out.toString(), key)));
    }
}
