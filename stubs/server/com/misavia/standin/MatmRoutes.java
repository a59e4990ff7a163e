// Part of the stand-in backend for tests (stubs/server); run it alone: mvn -q test-compile exec:exec@standin
package com.misavia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Endpoints of the area: micro-ATM, AEPS receipt and tickets. MATM master data, initiation,
 * report and receipt notice use the AsyncJWTApi wire (token/accessToken/deviceToken headers, body {"token": RS256},
 * reply {"error", "token": RS256}); the card processor behind the SDK stand-in (finosdk MainTransactionActivity)
 * holds the client's AES keys and settles an initiated transaction against the card's account; the ticket API uses
 * the HS256 requestToken/responseToken wire (AsynkJWTAPI, AsynTicketImgUpload multipart with ?requestToken=).
 * State: sections "matm" (client keys, master data, cards, transactions) and "crm" (ticket master data, tickets).
 */
final class MatmRoutes {
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final SecureRandom RANDOM = new SecureRandom();

    private MatmRoutes() {
    }

    static void register(Router r) {
        r.post("/pw/matm/masterdata", req -> rs(req, MatmRoutes::masterData));
        r.post("/pw/matm/initiate", req -> rs(req, MatmRoutes::initiate));
        r.post("/pw/matm/report", req -> rs(req, MatmRoutes::report));
        r.post("/pw/matm/whatsapp", req -> rs(req, MatmRoutes::whatsApp));
        r.post("/finosdk/transaction", MatmRoutes::process);
        r.post("/TicketApi/masterData", req -> hs(req, MatmRoutes::ticketMasterData));
        r.post("/TicketApi/raiseTicket", req -> hs(req, MatmRoutes::raiseTicket));
        r.post("/TicketApi/getTicketData", req -> hs(req, MatmRoutes::tickets));
    }

    private static JsonObject matm() {
        return State.section("matm").getAsJsonObject();
    }

    private static JsonObject crm() {
        return State.section("crm").getAsJsonObject();
    }

    /** A refusal that the wire helpers turn into their error reply. */
    private static final class Refused extends RuntimeException {
        Refused(String message) {
            super(message, null, false, false);
        }
    }

    private static String str(Map<String, Object> claims, String name) {
        Object v = claims.get(name);
        return v == null ? "" : String.valueOf(v).trim();
    }

    private interface Handler {
        JsonObject handle(Map<String, Object> claims, Request req) throws Exception;
    }

    // ---- AsyncJWTApi wire (RS256) ----

    private static Response rs(Request req, Handler h) throws Exception {
        JsonObject reply = new JsonObject();
        JsonObject claims;
        try {
            claims = h.handle(rsClaims(req), req);
            reply.addProperty("error", false);
        } catch (Refused e) {
            claims = new JsonObject();
            claims.addProperty("msg", e.getMessage());
            reply.addProperty("error", true);
        }
        reply.addProperty("token", Crypto.rs256(claims.toString()));
        return Response.json(200, reply);
    }

    private static String decrypt(String key, String text) {
        try {
            return Crypto.aesDecrypt(key, text);
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Checks the api token, the session and device tokens (AES with the party key) and the RS256 signature. */
    private static Map<String, Object> rsClaims(Request req) {
        if (!Crypto.apiTokenValid(req.header("token"), State.key("api_username"), State.key("api_password"))) {
            throw new Refused("Invalid API credentials.");
        }
        String key = Crypto.partyKey(State.retailerString("misavia_party_code"));
        State.Session s = State.session(decrypt(key, req.header("accessToken")));
        if (s == null || !State.deviceVerified(s.username(), decrypt(key, req.header("deviceToken")))) {
            throw new Refused("Your session has expired. Please log in again.");
        }
        try {
            return Crypto.rs256Claims(req.jsonString("token"));
        } catch (RuntimeException e) {
            throw new Refused("Invalid request signature.");
        }
    }

    private static void requireParty(Map<String, Object> claims) {
        if (!State.retailerString("misavia_party_code").equals(str(claims, "partycode"))) {
            throw new Refused("Unknown party code.");
        }
    }

    private static JsonObject masterData(Map<String, Object> claims, Request req) {
        requireParty(claims);
        synchronized (State.class) {
            return matm().getAsJsonObject("master").deepCopy();
        }
    }

    /** Payment modes of the initiate request and the mode flags of the master data that enable them. */
    private static final Map<String, String> MODES = Map.of("Balance Enquiry", "balanceEnq", "Withdraw", "withdraw", "Sale", "sale");

    private static JsonObject initiate(Map<String, Object> claims, Request req) {
        requireParty(claims);
        String paymentBy = str(claims, "paymentBy");
        String amount = str(claims, "amount");
        synchronized (State.class) {
            JsonObject master = matm().getAsJsonObject("master").getAsJsonObject("data");
            JsonObject mode = master.getAsJsonObject("mode");
            if (!MODES.containsKey(paymentBy) || !mode.has(MODES.get(paymentBy)) || !mode.get(MODES.get(paymentBy)).getAsBoolean()) {
                throw new Refused("Payment mode " + paymentBy + " is not enabled.");
            }
            if (!str(claims, "customerMobileNo").matches("[6-9]\\d{9}")) {
                throw new Refused("Invalid customer mobile number.");
            }
            if (!State.retailerString("contact_no").equals(str(claims, "mobileno"))) {
                throw new Refused("Unknown merchant.");
            }
            boolean enquiry = paymentBy.equals("Balance Enquiry");
            if (enquiry ? !amount.matches("0+") : !amount.matches("\\d{1,9}")
                    || Integer.parseInt(amount) < mode.get("minAmount").getAsInt() || Integer.parseInt(amount) > mode.get("maxAmount").getAsInt()) {
                throw new Refused(enquiry ? "A balance enquiry has no amount." : "Amount must be from Rs " + mode.get("minAmount")
                        + " to Rs " + mode.get("maxAmount") + ".");
            }
            JsonObject client = matm().getAsJsonObject("client");
            JsonArray transactions = matm().getAsJsonArray("transactions");
            JsonObject t = new JsonObject();
            t.addProperty("serno", String.valueOf(transactions.size() + 1));
            t.addProperty("Date", LocalDateTime.now().format(STAMP));
            t.addProperty("Trans_No", "");
            t.addProperty("Snd_Trans_No", String.format("MATM%010d", 4200000000L + transactions.size() + 1));
            t.addProperty("Service", paymentBy);
            t.addProperty("Amount", amount + ".00");
            t.addProperty("Trans_status", "INITIATED");
            t.addProperty("response", "");
            t.addProperty("provider_id", matm().get("provider_id").getAsString());
            t.addProperty("Settlement_Status", "PENDING");
            t.addProperty("Credit_date", "");
            t.addProperty("CustomerMobileNo", str(claims, "customerMobileNo"));
            transactions.add(t);

            JsonObject out = new JsonObject();
            out.addProperty("amount", amount);
            out.add("matmCallbackUrl", matm().get("callback_url"));
            out.add("sndtransno", t.get("Snd_Trans_No"));
            out.add("provider_id", t.get("provider_id"));
            out.add("serviceIdMatmType", matm().getAsJsonObject("service_ids").get(paymentBy));
            out.add("MATM_AUTHKEY", client.get("auth_key"));
            out.add("MATM_HEADER_AES_KEY", client.get("header_aes_key"));
            out.add("MATM_CONTENT_AES_KEY", client.get("content_aes_key"));
            out.add("MATM_CLIENT_ID", client.get("client_id"));
            out.add("keyTitle", master.get("keyTitle"));
            return out;
        }
    }

    private static JsonObject report(Map<String, Object> claims, Request req) {
        requireParty(claims);
        String from = str(claims, "fromdate");
        String to = str(claims, "todate");
        if (!from.matches("\\d{4}-\\d{2}-\\d{2}") || !to.matches("\\d{4}-\\d{2}-\\d{2}") || from.compareTo(to) > 0) {
            throw new Refused("Select a valid date range.");
        }
        JsonArray rows = new JsonArray();
        synchronized (State.class) {
            for (JsonElement e : matm().getAsJsonArray("transactions")) {
                String day = e.getAsJsonObject().get("Date").getAsString().substring(0, 10);
                if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                    rows.add(e.deepCopy());
                }
            }
        }
        JsonObject result = new JsonObject();
        result.add("data", rows);
        JsonObject out = new JsonObject();
        out.add("result", result);
        return out;
    }

    private static JsonObject whatsApp(Map<String, Object> claims, Request req) {
        String mobile = str(claims, "mobile");
        if (!"SENDNOTIFICATION".equals(str(claims, "flag")) || !mobile.matches("[6-9]\\d{9}")) {
            throw new Refused("Invalid notification request.");
        }
        synchronized (State.class) {
            if (transaction(str(claims, "txnid")) == null) {
                throw new Refused("Transaction " + str(claims, "txnid") + " not found.");
            }
            JsonObject n = new JsonObject();
            n.addProperty("txnid", str(claims, "txnid"));
            n.addProperty("mobile", mobile);
            n.addProperty("service", str(claims, "service"));
            State.record("whatsapp_receipts", n);
        }
        JsonObject data = new JsonObject();
        data.addProperty("msg", "Receipt of " + str(claims, "txnid") + " sent on WhatsApp to " + mobile + ".");
        JsonObject fin = new JsonObject();
        fin.add("data", data);
        JsonObject out = new JsonObject();
        out.add("finalResponse", fin);
        return out;
    }

    private static JsonObject transaction(String sndTransNo) {
        for (JsonElement e : matm().getAsJsonArray("transactions")) {
            if (e.getAsJsonObject().get("Snd_Trans_No").getAsString().equals(sndTransNo)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- the card processor behind the SDK ----

    /** AES_BC of the SDK stand-in: AES-256-CBC/PKCS5, key SHA-256(key text), Base64 of IV + ciphertext. */
    private static String aesBc(int mode, String key, String text) throws Exception {
        byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        if (mode == Cipher.DECRYPT_MODE) {
            byte[] all = Base64.getMimeDecoder().decode(text);
            c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(all, 0, 16));
            return new String(c.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        }
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
        byte[] ct = c.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[16 + ct.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(ct, 0, out, 16, ct.length);
        return Base64.getEncoder().encodeToString(out);
    }

    private static Response processorReply(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return Response.json(200, o);
    }

    private static JsonObject decryptJson(String key, String text) {
        try {
            return JsonParser.parseString(aesBc(Cipher.DECRYPT_MODE, key, text)).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    private static String masked(String number, int shown) {
        return "X".repeat(Math.max(0, number.length() - shown)) + number.substring(Math.max(0, number.length() - shown));
    }

    private static Response process(Request req) throws Exception {
        synchronized (State.class) {
            JsonObject client = matm().getAsJsonObject("client");
            JsonObject header = decryptJson(client.get("header_aes_key").getAsString(), String.valueOf(req.jsonString("HeaderData")));
            if (header == null || !client.get("auth_key").equals(header.get("AuthKey")) || !client.get("client_id").equals(header.get("ClientId"))) {
                return processorReply("ErrorDtls", "Invalid client credentials|E401");
            }
            String contentKey = client.get("content_aes_key").getAsString();
            JsonObject request = decryptJson(contentKey, String.valueOf(req.jsonString("RequestData")));
            JsonObject t = request == null || !request.has("ClientRefID") ? null : transaction(request.get("ClientRefID").getAsString());
            if (t == null || !t.get("Trans_status").getAsString().equals("INITIATED")) {
                return processorReply("ErrorDtls", "Transaction not found or already processed|E404");
            }
            String service = t.get("Service").getAsString();
            if (!request.get("SERVICEID").equals(matm().getAsJsonObject("service_ids").get(service))
                    || !State.retailerString("contact_no").equals(request.get("MerchantId").getAsString())
                    || Double.parseDouble(request.get("Amount").getAsString()) != t.get("Amount").getAsDouble()) {
                return processorReply("ErrorDtls", "Request does not match the transaction|E400");
            }
            String cardNumber = String.valueOf(req.jsonString("CardNumber"));
            JsonObject card = matm().getAsJsonObject("cards").getAsJsonObject(cardNumber);
            double amount = t.get("Amount").getAsDouble();
            String decline = card == null ? "Invalid card|14"
                    : card.get("balance").getAsDouble() < amount ? "Insufficient funds|51" : null;
            if (decline != null) {
                t.addProperty("Trans_status", "FAILED");
                t.addProperty("Settlement_Status", "NA");
                return processorReply("ErrorDtls", decline);
            }
            double balance = card.get("balance").getAsDouble() - amount;
            card.addProperty("balance", balance);
            State.retailer().addProperty("balance", State.retailer().get("balance").getAsDouble() + amount);
            String rrn = String.format("%012d", Math.abs(RANDOM.nextLong()) % 1_000_000_000_000L);
            JsonObject response = new JsonObject();
            response.addProperty("TransactionDatetime", LocalDateTime.now().format(STAMP));
            response.addProperty("TerminalID", String.valueOf(req.jsonString("TerminalID")));
            response.addProperty("RRN", rrn);
            response.addProperty("TxnStatus", (service.equals("Withdraw") ? "Cash Withdrawal" : service) + " Successful");
            if (amount > 0) {
                response.addProperty("TxnAmt", String.format("%.2f", amount));
            }
            response.addProperty("CardNumber", cardNumber.substring(0, 6) + masked(cardNumber.substring(6), 4));
            response.addProperty("AvailableBalance", String.format("%.2f", balance));
            response.addProperty("AccountNo", masked(card.get("account_no").getAsString(), 4));
            t.addProperty("Trans_No", rrn);
            t.addProperty("Trans_status", "SUCCESS");
            t.addProperty("response", response.toString());
            t.addProperty("Settlement_Status", amount > 0 ? "SETTLED" : "NA");
            t.addProperty("Credit_date", amount > 0 ? LocalDate.now().toString() : "");
            return processorReply("ClientResponse", aesBc(Cipher.ENCRYPT_MODE, contentKey, response.toString()));
        }
    }

    // ---- ticket API (HS256) ----

    private static Response hs(Request req, Handler h) throws Exception {
        String jwtKey = State.key("jwt_key");
        String token = req.query("requestToken") != null ? req.query("requestToken") : req.jsonString("requestToken");
        JsonObject claims;
        try {
            claims = h.handle(Crypto.hs256Claims(String.valueOf(token), jwtKey), req);
            claims.addProperty("responseCode", "0");
        } catch (Refused e) {
            claims = new JsonObject();
            claims.addProperty("responseCode", "1");
            claims.addProperty("responseMsg", e.getMessage());
        } catch (io.jsonwebtoken.JwtException e) {
            claims = new JsonObject();
            claims.addProperty("responseCode", "2");
            claims.addProperty("responseMsg", "Invalid request token.");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("responseToken", Crypto.hs256(claims.toString(), jwtKey));
        return Response.json(200, reply);
    }

    private static void requireUser(Map<String, Object> claims) {
        if (!State.retailerString("misavia_party_code").equals(str(claims, "userId")) || !"RETAILER".equals(str(claims, "source"))) {
            throw new Refused("Unknown user.");
        }
    }

    private static JsonObject ticketMasterData(Map<String, Object> claims, Request req) {
        requireUser(claims);
        JsonObject out = new JsonObject();
        synchronized (State.class) {
            out.add("serviceGroupDetail", crm().get("serviceGroupDetail").deepCopy());
            out.add("ticketTypeDetails", crm().get("ticketTypeDetails").deepCopy());
        }
        return out;
    }

    private static JsonObject raiseTicket(Map<String, Object> claims, Request req) {
        requireUser(claims);
        JsonObject crmLogin = matm().getAsJsonObject("master").getAsJsonObject("data").getAsJsonObject("crmdetails");
        String expected = "token: " + Crypto.md5(crmLogin.get("password").getAsString())
                + Crypto.md5(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE))
                + Base64.getEncoder().encodeToString(crmLogin.get("username").getAsString().getBytes(StandardCharsets.UTF_8));
        Object header = claims.get("header");
        if (!(header instanceof java.util.List) || ((java.util.List<?>) header).size() != 3
                || !expected.equals(String.valueOf(((java.util.List<?>) header).get(2)).replaceAll("\\s+$", ""))) {
            throw new Refused("CRM authentication failed.");
        }
        if (str(claims, "description").isEmpty() || str(claims, "pwReferenceno").isEmpty()) {
            throw new Refused("Description and transaction reference are required.");
        }
        Request.Part file = null;
        if (req.header("Content-Type").toLowerCase().startsWith("multipart/")) {
            file = req.multipart().files().get("img");
            if (file == null || file.data().length == 0 || !file.filename().equals(str(claims, "fileName"))) {
                throw new Refused("Attachment missing.");
            }
        }
        synchronized (State.class) {
            JsonObject group = null;
            for (JsonElement g : crm().getAsJsonArray("serviceGroupDetail")) {
                if (g.getAsJsonObject().get("service_group_id").getAsString().equals(str(claims, "serviceGroup"))) {
                    group = g.getAsJsonObject();
                }
            }
            JsonObject type = crm().getAsJsonObject("ticketTypeDetails").getAsJsonObject(str(claims, "ticketSubTypeID"));
            if (group == null || type == null || type.get("type_id").getAsString().equals("0")
                    || !("," + group.get("MappedTickets").getAsString() + ",").contains("," + type.get("parent_id").getAsString() + ",")) {
                throw new Refused("Invalid service or ticket type.");
            }
            JsonArray tickets = crm().getAsJsonArray("tickets");
            String now = LocalDateTime.now().format(STAMP);
            JsonObject t = new JsonObject();
            t.addProperty("ticket_id", String.format("TKT%07d", tickets.size() + 1));
            t.add("service_group_id", group.get("service_group_id"));
            t.add("ServiceGroupDescription", group.get("name"));
            t.addProperty("Creation Date", now);
            t.addProperty("operatorReferenceno", str(claims, "pwReferenceno"));
            t.addProperty("status", "INITIATED");
            t.add("ticketSubtypeName", type.get("name"));
            JsonObject remark = new JsonObject();
            remark.addProperty("retailer", str(claims, "description"));
            t.add("Source Remark", remark);
            t.addProperty("Last Update Date", now);
            if (file != null) {
                t.addProperty("attachment", file.filename() + " (" + file.data().length + " bytes)");
            }
            tickets.add(t);
            JsonObject out = new JsonObject();
            out.addProperty("responseMsg", "Ticket " + t.get("ticket_id").getAsString() + " raised successfully.");
            if (file != null) {
                out.addProperty("filePath", "https://uploads.example/tickets/" + t.get("ticket_id").getAsString() + "/" + file.filename());
            }
            return out;
        }
    }

    private static JsonObject tickets(Map<String, Object> claims, Request req) {
        requireUser(claims);
        if (!"pw_referenceno".equals(str(claims, "requestType"))) {
            throw new Refused("Unknown request type.");
        }
        String group = str(claims, "servcieGroup");
        JsonArray found = new JsonArray();
        synchronized (State.class) {
            for (JsonElement e : crm().getAsJsonArray("tickets")) {
                JsonObject t = e.getAsJsonObject();
                if (t.get("operatorReferenceno").getAsString().equals(str(claims, "requestValue"))
                        && (group.isEmpty() || group.equals(t.get("service_group_id").getAsString()))) {
                    found.add(t.deepCopy());
                }
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("TotalTickets", found.size());
        out.addProperty("responseMsg", found.size() == 0 ? "No ticket raised for this transaction." : "");
        out.add("TicketDetail", found);
        return out;
    }
}
