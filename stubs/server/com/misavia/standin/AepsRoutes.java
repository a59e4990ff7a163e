// Part of the stand-in backend for tests (stubs/server); run it alone: mvn -q test-compile exec:exec@standin
package com.misavia.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.commons.validator.routines.checkdigit.VerhoeffCheckDigit;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Endpoints of the area: AEPS. Every POST is the RS256 envelope of AepsServerRequest / AsyncJWTAeps:
 * header {@code token} = md5(api_password) + md5(yyyyMMdd) + base64(api_username) (the report credentials for the
 * report), body {"token": JWS}, reply {"error": bool, "token": JWS} whose claims hold "msg" on error. State: the
 * "aeps" section of the data file (device mapping, bank details, FAQ, the customers' bank accounts) and
 * records.aeps_transactions / records.ledger.
 */
final class AepsRoutes {
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> SESSIONS = new HashMap<>(); // party code -> AEPS session password
    private static final Set<String> USED_PID = new HashSet<>();         // Hmac of every PID block accepted

    private AepsRoutes() {
    }

    /** An {"error": true} reply with this message. */
    private static final class Refusal extends RuntimeException {
        Refusal(String msg) {
            super(msg, null, false, false);
        }
    }

    private interface Action {
        JsonObject answer(JsonObject claims) throws Exception;
    }

    static void register(Router r) {
        r.post("/pw/aeps/login", req -> envelope(req, false, AepsRoutes::login));
        r.post("/pw/aeps/mapdevice", req -> envelope(req, false, c -> {
            requireParty(c, "countercode");
            JsonObject o = new JsonObject();
            o.add("bcdetail", aeps("bcdetail"));
            return o;
        }));
        r.post("/pw/aeps/bankdetails", req -> envelope(req, false, AepsRoutes::bankDetails));
        r.post("/pw/aeps/faq", req -> envelope(req, false, AepsRoutes::faq));
        r.post("/pw/aeps/faq/document", req -> envelope(req, false, AepsRoutes::faqDocument));
        r.post("/pw/aeps/transaction", req -> envelope(req, false, AepsRoutes::transaction));
        r.post("/pw/aeps/report", req -> envelope(req, true, AepsRoutes::report));
        r.post("/pw/aeps/share", req -> envelope(req, false, AepsRoutes::share));
        r.post("/pw/aeps/whatsapp", req -> envelope(req, false, AepsRoutes::whatsApp));
        r.get("/pw/aeps/(errorcodes|logo/\\w+)\\.png", AepsRoutes::image);
    }

    private static Response envelope(Request r, boolean report, Action action) throws Exception {
        String prefix = report ? "report_" : "";
        if (!Crypto.apiTokenValid(r.header("token"), State.key(prefix + "api_username"), State.key(prefix + "api_password"))) {
            return reply(true, msg("Invalid API credentials."));
        }
        JsonObject claims;
        try {
            claims = new Gson().toJsonTree(Crypto.rs256Claims(r.jsonString("token"))).getAsJsonObject();
        } catch (RuntimeException e) {
            return reply(true, msg("Invalid request token."));
        }
        try {
            synchronized (State.class) {
                return reply(false, action.answer(claims));
            }
        } catch (Refusal e) {
            return reply(true, msg(e.getMessage()));
        }
    }

    private static Response reply(boolean error, JsonObject claims) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("token", Crypto.rs256(claims.toString()));
        return Response.json(200, o);
    }

    private static JsonObject msg(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("msg", text);
        return o;
    }

    private static JsonObject aeps(String name) {
        return State.section("aeps").getAsJsonObject().get(name).getAsJsonObject().deepCopy();
    }

    private static JsonObject typeOptions() {
        return State.section("aeps").getAsJsonObject().getAsJsonObject("bank_details").getAsJsonObject("typeOptions");
    }

    /** A claim as text ("" when absent or null). */
    private static String s(JsonObject c, String name) {
        JsonElement e = c.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    private static String requireParty(JsonObject c, String claim) {
        String party = State.retailerString("misavia_party_code");
        if (!party.equals(s(c, claim))) {
            throw new Refusal("Unknown counter code.");
        }
        return party;
    }

    private static Response image(Request r) throws Exception {
        BufferedImage img = new BufferedImage(240, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 240, 120);
        g.setColor(Color.BLACK);
        g.drawString(r.group(1).replace("logo/", ""), 10, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Response.bytes(200, "image/png", out.toByteArray());
    }

    /** Opens an AEPS session of the counter: username and password the transactions must carry. */
    private static JsonObject login(JsonObject c) {
        String party = requireParty(c, "countercode");
        if (!c.has("version_code")) {
            throw new Refusal("Please update the app.");
        }
        byte[] secret = new byte[12];
        RANDOM.nextBytes(secret);
        SESSIONS.put(party, Base64.getUrlEncoder().withoutPadding().encodeToString(secret));
        JsonObject o = new JsonObject();
        o.addProperty("username", State.retailerString("code"));
        o.addProperty("password", SESSIONS.get(party));
        o.addProperty("agent_id", State.retailerString("agent_code"));
        return o;
    }

    /** The bank details of the provider mapped to the device. */
    private static JsonObject bankDetails(JsonObject c) {
        requireParty(c, "countercode");
        if (!aeps("bcdetail").get("provider_code").getAsString().equals(s(c, "bc_provider_code"))) {
            throw new Refusal("No AEPS provider is mapped to this device.");
        }
        return aeps("bank_details");
    }

    private static JsonObject faq(JsonObject c) {
        requireParty(c, "countercode");
        JsonObject data = new JsonObject();
        data.add("marquee", State.section("aeps").getAsJsonObject().get("marquee"));
        JsonArray faq = new JsonArray();
        for (JsonElement e : State.section("aeps").getAsJsonObject().getAsJsonArray("faq")) {
            JsonObject doc = e.getAsJsonObject().deepCopy();
            doc.remove("url");
            faq.add(doc);
        }
        data.add("faq", faq);
        data.add("crmdetails", aeps("crmdetails"));
        JsonArray errorCodes = new JsonArray();
        errorCodes.add("https://api.example/pw/aeps/errorcodes.png");
        data.add("error_code", errorCodes);
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private static JsonObject faqDocument(JsonObject c) {
        for (JsonElement e : State.section("aeps").getAsJsonObject().getAsJsonArray("faq")) {
            if (e.getAsJsonObject().get("document_id").getAsString().equals(s(c, "document_id"))) {
                JsonObject o = new JsonObject();
                o.add("document_url", e.getAsJsonObject().get("url"));
                return o;
            }
        }
        throw new Refusal("Document not found.");
    }

    private static JsonArray transactions() {
        JsonObject records = State.section("records").getAsJsonObject();
        if (!records.has("aeps_transactions")) {
            records.add("aeps_transactions", new JsonArray());
        }
        return records.getAsJsonArray("aeps_transactions");
    }

    private static JsonObject transaction(JsonObject c) throws Exception {
        String party = requireParty(c, "partycode");
        JsonObject retailer = State.retailer();
        if (!s(c, "username").equals(retailer.get("code").getAsString()) || !s(c, "password").equals(SESSIONS.get(party))) {
            throw new Refusal("Your AEPS session has expired. Please open AEPS again.");
        }
        String key = Crypto.partyKey(party);
        State.Session session;
        try {
            session = State.session(Crypto.aesDecrypt(key, s(c, "accessToken")));
            if (session == null || !State.deviceVerified(session.username(), Crypto.aesDecrypt(key, s(c, "deviceToken")))) {
                throw new Refusal("");
            }
        } catch (RuntimeException e) {
            throw new Refusal("Your session has expired. Please log in again.");
        }
        JsonObject bc = aeps("bcdetail");
        if (!s(c, "bc_agent_device_no").equals(bc.get("bc_agent_device_no").getAsString())
                || !s(c, "bc_agent_device_code").equals(bc.get("bc_agent_device_code").getAsString())) {
            throw new Refusal("This device is not mapped to your counter.");
        }
        JsonObject options = typeOptions();
        String mode = s(c, "aepsMode");
        JsonElement bankModes = options.getAsJsonObject("bank_array").get(s(c, "bankIIN"));
        JsonObject tab = null;
        String tabKey = null;
        for (Map.Entry<String, JsonElement> t : options.getAsJsonObject("mode").entrySet()) {
            // A "minibalance" tab sends the mode the bank offers (bank_array), the other tabs their own key.
            boolean offered = t.getKey().contains("minibalance") ? bankModes != null && bankModes.toString().contains("\"key\":\"" + mode + "\"")
                    : t.getKey().equalsIgnoreCase(mode);
            if (offered) {
                tabKey = t.getKey();
                tab = t.getValue().getAsJsonObject();
            }
        }
        if (tab == null) {
            throw new Refusal("Unknown transaction type.");
        }
        String providerId = null;
        for (JsonElement p : tab.getAsJsonArray("providerBanks")) {
            if (p.getAsJsonObject().get("bankName").getAsString().equals(s(c, "bc_provider_code"))) {
                providerId = p.getAsJsonObject().get("bankId").getAsString();
            }
        }
        JsonObject bank = State.section("aeps").getAsJsonObject().getAsJsonObject("bank_details").getAsJsonObject("bank_list")
                .getAsJsonObject(s(c, "bankIIN"));
        if (providerId == null || bank == null || !bank.get(tabKey).getAsBoolean() || !bank.has(providerId) || !bank.get(providerId).getAsBoolean()) {
            throw new Refusal("This bank is not available for this transaction.");
        }
        String aadhaar = s(c, "aadharNumber");
        if (!aadhaar.matches("[2-9]\\d{11}") || !VerhoeffCheckDigit.VERHOEFF_CHECK_DIGIT.isValid(aadhaar)) {
            throw new Refusal("Invalid Aadhaar number.");
        }
        String mobile = s(c, "customerMobileNo");
        if (tab.has("customerMobileNo") && tab.get("customerMobileNo").getAsBoolean()
                && (!mobile.matches("\\d{10}") || !tab.getAsJsonArray("mobNoPrefixArray").toString().contains(mobile.substring(0, 1)))) {
            throw new Refusal("Invalid customer mobile number.");
        }
        long amount = 0;
        if ("WITHDRAW".equals(mode)) {
            try {
                amount = Long.parseLong(s(c, "amount"));
            } catch (NumberFormatException e) {
                amount = -1;
            }
            if (amount < tab.get("minAmt").getAsLong() || amount > tab.get("maxAmt").getAsLong()) {
                throw new Refusal("Amount should be between " + tab.get("minAmt") + " & " + tab.get("maxAmt") + ".");
            }
            JsonObject margins = options.has("hiddenParams") ? options.getAsJsonObject("hiddenParams") : options.getAsJsonObject("params");
            if (!margins.has(s(c, "marginType")) || !"ACTIVE".equalsIgnoreCase(margins.get(s(c, "marginType")).getAsString())) {
                throw new Refusal("This settlement type is not available.");
            }
            long today = 0;
            for (JsonElement e : transactions()) {
                JsonObject t = e.getAsJsonObject();
                if (t.get("aadhaar_ref").getAsString().equals(Crypto.md5(aadhaar)) && "WITHDRAW".equals(t.get("Service").getAsString())
                        && "SUCCESS".equals(t.get("Trans_status").getAsString()) && t.get("Date").getAsString().startsWith(LocalDate.now().toString())) {
                    today += Long.parseLong(t.get("Amount").getAsString());
                }
            }
            long limit = State.section("aeps").getAsJsonObject().get("daily_withdrawal_limit").getAsLong();
            if (today + amount > limit) {
                throw new Refusal("The daily withdrawal limit of Rs " + limit + " for this Aadhaar number is reached.");
            }
        }
        checkPid(c);
        return bankTransaction(c, party, mode, tabKey, providerId, bank, aadhaar, amount);
    }

    /** The PID block must be the RD service's successful capture the claims were taken from, used once only. */
    private static void checkPid(JsonObject c) {
        try {
            Document pid = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
                    new String(Base64.getMimeDecoder().decode(s(c, "boimetricdata")), StandardCharsets.UTF_8))));
            if (!"0".equals(first(pid, "Resp").getAttribute("errCode"))) {
                throw new Refusal("The fingerprint capture failed. Please capture again.");
            }
            Element info = first(pid, "DeviceInfo");
            Element skey = first(pid, "Skey");
            Element data = first(pid, "Data");
            String serial = "";
            NodeList params = pid.getElementsByTagName("Param");
            for (int i = 0; i < params.getLength(); i++) {
                if ("srno".equals(((Element) params.item(i)).getAttribute("name"))) {
                    serial = ((Element) params.item(i)).getAttribute("value");
                }
            }
            String[][] same = {{"dpid", info.getAttribute("dpId")}, {"rdsid", info.getAttribute("rdsId")}, {"rdsver", info.getAttribute("rdsVer")},
                    {"dc", info.getAttribute("dc")}, {"mi", info.getAttribute("mi")}, {"mcattr", info.getAttribute("mc")},
                    {"skey", skey.getTextContent()}, {"ci", skey.getAttribute("ci")}, {"hmac", first(pid, "Hmac").getTextContent()},
                    {"data", data.getTextContent()}, {"dataType", data.getAttribute("type")}, {"deviceSerno", serial}};
            for (String[] pair : same) {
                if (pair[1].isEmpty() || !pair[1].equals(s(c, pair[0]))) {
                    throw new Refusal("The biometric data does not match the capture.");
                }
            }
            if (LocalDate.parse(skey.getAttribute("ci"), DateTimeFormatter.BASIC_ISO_DATE).isBefore(LocalDate.now())) {
                throw new Refusal("The certificate of the fingerprint device has expired.");
            }
            if (Base64.getDecoder().decode(data.getTextContent()).length < 32 || Base64.getDecoder().decode(skey.getTextContent()).length < 128) {
                throw new Refusal("The biometric data is incomplete.");
            }
        } catch (Refusal e) {
            throw e;
        } catch (Exception e) {
            throw new Refusal("Invalid biometric data.");
        }
        if (!USED_PID.add(s(c, "hmac"))) {
            throw new Refusal("This fingerprint capture was already used. Please capture again.");
        }
    }

    private static Element first(Document d, String tag) {
        return (Element) d.getElementsByTagName(tag).item(0);
    }

    /** The bank's side: the customer's account of that Aadhaar number at that bank; a withdrawal moves the money. */
    private static JsonObject bankTransaction(JsonObject c, String party, String mode, String tabKey, String providerId,
                                              JsonObject bank, String aadhaar, long amount) {
        LocalDateTime now = LocalDateTime.now();
        JsonObject retailer = State.retailer();
        JsonObject account = null;
        for (JsonElement e : State.section("aeps").getAsJsonObject().getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("aadhaar").getAsString().equals(aadhaar) && a.get("iin").getAsString().equals(s(c, "bankIIN"))) {
                account = a;
            }
        }
        String txnId = "AEPS" + now.format(DateTimeFormatter.ofPattern("yyMMddHHmmss")) + (transactions().size() + 1);
        JsonObject resp = new JsonObject();
        resp.addProperty("txnid", txnId);
        resp.addProperty("aepsmode", mode);
        resp.addProperty("timestamp", now.format(STAMP));
        resp.addProperty("bcname", retailer.get("business_name").getAsString());
        resp.addProperty("bankName", bank.get("bank_name").getAsString());
        resp.addProperty("aadhaar", "XXXXXXXX" + aadhaar.substring(8));
        resp.addProperty("customerMobileNo", s(c, "customerMobileNo"));
        if (amount > 0) {
            resp.addProperty("amount", String.valueOf(amount));
        }
        resp.addProperty("rrn", now.format(DateTimeFormatter.ofPattern("yyDDDHH")) + String.format("%05d", RANDOM.nextInt(100000)));
        String failure = null;
        if (account == null) {
            failure = "The Aadhaar number is not linked to an account in " + bank.get("bank_name").getAsString() + ".";
        } else if (account.get("balance").getAsDouble() < amount) {
            failure = "Insufficient balance in the customer's account.";
        }
        String settlement = "";
        String creditDate = "";
        if (failure == null) {
            JsonArray statement = account.getAsJsonArray("statement");
            if ("WITHDRAW".equals(mode)) {
                account.addProperty("balance", account.get("balance").getAsDouble() - amount);
                JsonObject entry = new JsonObject();
                entry.addProperty("date", now.toLocalDate().toString());
                entry.addProperty("txnType", "DR");
                entry.addProperty("amount", String.format("%.2f", (double) amount));
                entry.addProperty("narration", "AEPS CW " + retailer.get("code").getAsString());
                statement.add(entry);
                boolean instant = "INSTANT".equals(s(c, "marginType"));
                settlement = instant ? "SETTLED" : "PENDING";
                creditDate = (instant ? now.toLocalDate() : now.toLocalDate().plusDays(1)).toString();
                if (instant) {
                    double balance = retailer.get("balance").getAsDouble() + amount;
                    retailer.addProperty("balance", balance);
                    JsonObject ledger = new JsonObject();
                    ledger.addProperty("party", party);
                    ledger.addProperty("narration", "AEPS cash withdrawal " + txnId);
                    ledger.addProperty("credit", amount);
                    ledger.addProperty("balance", balance);
                    State.record("ledger", ledger);
                }
            } else if ("MINISTATEMENT".equals(mode)) {
                JsonArray last = new JsonArray();
                for (int i = statement.size() - 1; i >= 0 && last.size() < typeOptions().get("miniStateRecordCount").getAsInt(); i--) {
                    last.add(statement.get(i).deepCopy());
                }
                resp.add("miniStatementData", last);
            }
            resp.addProperty("balance", String.format("%.2f", account.get("balance").getAsDouble()));
        }
        resp.addProperty("status", failure == null ? "SUCCESS" : "FAILED");
        JsonObject row = new JsonObject();
        String[][] fields = {{"party", party}, {"Trans_No", txnId}, {"Snd_Trans_No", resp.get("rrn").getAsString()},
                {"Date", resp.get("timestamp").getAsString()}, {"Service", mode}, {"bank", bank.get("bank_name").getAsString()},
                {"Amount", String.valueOf(amount)}, {"Trans_status", resp.get("status").getAsString()},
                {"Aadhaar", resp.get("aadhaar").getAsString()}, {"aadhaar_ref", Crypto.md5(aadhaar)}, {"Margin", s(c, "marginType")},
                {"Settlement_Status", settlement}, {"Credit_date", creditDate}, {"provider_id", providerId},
                {"CustomerMobileNo", s(c, "customerMobileNo")}, {"report_key", tabKey}, {"message", failure == null ? "" : failure},
                {"response", resp.toString()}};
        for (String[] f : fields) {
            row.addProperty(f[0], f[1]);
        }
        State.record("aeps_transactions", row);
        JsonObject o = new JsonObject();
        o.add("response", resp);
        if (failure != null) {
            o.addProperty("failedCustomMsg", failure);
        }
        return o;
    }

    /** The counter's transactions between two dates (yyyy-MM-dd, both included), of one status unless "ALL". */
    private static JsonObject report(JsonObject c) {
        String party = requireParty(c, "partycode");
        String filter = s(c, "filter");
        JsonArray rows = new JsonArray();
        for (JsonElement e : transactions()) {
            JsonObject t = e.getAsJsonObject();
            String day = t.get("Date").getAsString().substring(0, 10);
            if (t.get("party").getAsString().equals(party) && day.compareTo(s(c, "fromdate")) >= 0 && day.compareTo(s(c, "todate")) <= 0
                    && (filter.isEmpty() || "ALL".equals(filter) || filter.equals(t.get("Trans_status").getAsString()))) {
                JsonObject row = t.deepCopy();
                for (String internal : new String[]{"party", "aadhaar_ref", "id", "created_at"}) {
                    row.remove(internal);
                }
                row.addProperty("showComplaintButtons", true);
                row.addProperty("attachmentRequired", false);
                row.add("TransServiceGroupId", aeps("crmdetails").get("ServiceGroupId"));
                row.add("TransServiceGroup", aeps("crmdetails").get("ServiceGroupId"));
                rows.add(row);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", "200");
        o.addProperty("msg", rows.size() + " transactions");
        o.add("data", rows);
        return o;
    }

    private static JsonObject recorded(String txnId) {
        for (JsonElement e : transactions()) {
            if (e.getAsJsonObject().get("Trans_No").getAsString().equals(txnId)) {
                return e.getAsJsonObject();
            }
        }
        throw new Refusal("Transaction not found.");
    }

    private static String receiptText(JsonObject t) {
        JsonObject resp = JsonParser.parseString(t.get("response").getAsString()).getAsJsonObject();
        return "AEPS " + t.get("Service").getAsString() + ("0".equals(t.get("Amount").getAsString()) ? "" : " of Rs " + t.get("Amount").getAsString())
                + " at " + resp.get("bcname").getAsString() + " on " + t.get("Date").getAsString() + ": " + t.get("Trans_status").getAsString()
                + ". Txn " + t.get("Trans_No").getAsString() + (resp.has("balance") ? ", A/c balance Rs " + resp.get("balance").getAsString() : "") + ".";
    }

    /** What to share for a receipt: the SMS text, or for other apps a WhatsApp message (a mobile is known) or a screenshot. */
    private static JsonObject share(JsonObject c) {
        JsonObject t = recorded(s(c, "transaction-id"));
        if (!t.get("Service").getAsString().equals(s(c, "mode")) || !t.get("Date").getAsString().equals(s(c, "datetime"))
                || !t.get("provider_id").getAsString().equals(s(c, "provider"))) {
            throw new Refusal("Transaction details do not match.");
        }
        String via = s(c, "share_via");
        JsonObject entry = new JsonObject();
        entry.addProperty("txnid", t.get("Trans_No").getAsString());
        entry.addProperty("share_via", via);
        entry.addProperty("mobile", s(c, "customerMobileNo"));
        State.record("aeps_shares", entry);
        JsonObject data = new JsonObject();
        data.addProperty("responseType", "SMS".equals(via) ? "SMS" : s(c, "customerMobileNo").matches("\\d{10}") ? "MESSAGE" : "SCREENSHOT");
        data.addProperty("responseAction", receiptText(t));
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private static JsonObject whatsApp(JsonObject c) {
        if (!"SENDNOTIFICATION".equals(s(c, "flag"))) {
            throw new Refusal("Unknown request.");
        }
        JsonObject t = recorded(s(c, "txnid"));
        String mobile = s(c, "mobile");
        if (!mobile.matches("[6-9]\\d{9}")) {
            throw new Refusal("Invalid WhatsApp number.");
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("txnid", t.get("Trans_No").getAsString());
        entry.addProperty("mobile", mobile);
        entry.addProperty("text", receiptText(t));
        State.record("whatsapp_notifications", entry);
        JsonObject data = new JsonObject();
        data.addProperty("msg", "The receipt is sent on WhatsApp to XXXXXX" + mobile.substring(6) + ".");
        JsonObject finalResponse = new JsonObject();
        finalResponse.add("data", data);
        JsonObject o = new JsonObject();
        o.add("finalResponse", finalResponse);
        return o;
    }
}
