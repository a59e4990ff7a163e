package com.ralvario.finosdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cardreader.command.CardNumberCommand;
import com.cardreader.command.CommandTransport;
import com.cardreader.core.DeviceManager;
import com.cardreader.crypto.cipher.CipherUtil;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Stand-in for the micro-ATM SDK's transaction screen: reads the card number from the paired card reader
 * (com.cardreader stand-in), sends it with the caller's encrypted "HeaderData" and "RequestData" to the card
 * processor (the stand-in backend, which holds the client's keys) and answers RESULT_OK with the processor's
 * "ClientResponse" (encrypted with the content key) or "ErrorDtls" ("message|code").
 */
public class MainTransactionActivity extends Activity {
    static final String PROCESSOR_URL = "https://cashout.payments.example/finosdk/transaction";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject request = new JSONObject();
        try {
            byte[] answer = new CommandTransport(this).send(new CardNumberCommand(), 100);
            request.put("CardNumber", CipherUtil.toHexString(answer).substring(4));
            request.put("TerminalID", DeviceManager.READER);
            request.put("HeaderData", getIntent().getStringExtra("HeaderData"));
            request.put("RequestData", getIntent().getStringExtra("RequestData"));
        } catch (Exception e) {
            answer("ErrorDtls", e.getMessage() + "|CR01");
            return;
        }
        new Thread(() -> {
            String key = "ErrorDtls";
            String value = "Card processor not reachable|91";
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(PROCESSOR_URL).openConnection();
                c.setRequestMethod("POST");
                c.setRequestProperty("Content-Type", "application/json");
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(request.toString().getBytes(StandardCharsets.UTF_8));
                }
                try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                    JSONObject reply = new JSONObject(s.useDelimiter("\\A").next());
                    key = reply.has("ClientResponse") ? "ClientResponse" : "ErrorDtls";
                    value = reply.getString(key);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String k = key;
            String v = value;
            runOnUiThread(() -> answer(k, v));
        }).start();
    }

    private void answer(String key, String value) {
        setResult(RESULT_OK, new Intent().putExtra(key, value));
        finish();
    }
}
