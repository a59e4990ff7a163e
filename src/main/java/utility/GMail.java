/*
 * Runs the whole SMTP exchange inside the constructor: connect on port 465, check the host name of
 * the certificate, then the greeting, EHLO, login, envelope, message and QUIT, each step through
 * command. The first unexpected reply code stops the exchange, and try-with-resources closes the
 * socket whether the send succeeds or throws.
 */
package utility;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Sends one plain-text mail from a Gmail account (SMTP over SSL, AUTH LOGIN) to every address
 * of the list; any refusal of the server is thrown as an IOException.
 */
public class GMail {

    public GMail(String fromEmail, String fromPassword, ArrayList toEmailList, String emailSubject, String emailBody) throws IOException {
        try (java.net.Socket socket = SSLSocketFactory.getDefault().createSocket("smtp.gmail.com", 465)) {
            ((SSLSocket) socket).startHandshake();
            // The SSL socket factory does not check the host name itself, so the session is
            // matched against the server name here before any credentials are sent.
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify("smtp.gmail.com", ((SSLSocket) socket).getSession())) {
                throw new IOException("Server certificate does not match smtp.gmail.com");
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            command(in, out, null, "220");
            command(in, out, "EHLO localhost", "250");
            // AUTH LOGIN expects the user and then the password, each Base64-encoded and each
            // prompted with 334. 235 confirms the login.
            command(in, out, "AUTH LOGIN", "334");
            command(in, out, base64(fromEmail), "334");
            command(in, out, base64(fromPassword), "235");
            command(in, out, "MAIL FROM:<" + fromEmail + ">", "250");
            // Each list element is turned into text for its own RCPT TO line, and any refused
            // recipient stops the send.
            for (Object to : toEmailList) {
                command(in, out, "RCPT TO:<" + to + ">", "250");
            }
            command(in, out, "DATA", "354");
            command(in, out, "From: " + fromEmail + "\r\nTo: " + android.text.TextUtils.join(", ", toEmailList)
                    + "\r\nSubject: " + emailSubject + "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
                    + emailBody.replace("\n.", "\n..") + "\r\n.", "250");
            command(in, out, "QUIT", "221");
        }
    }

    /**
     * NO_WRAP keeps the encoding on one line, as an SMTP command line needs.
     */
    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Sends a line (none for the greeting) and checks the code of the server's last reply line. */
    private static void command(BufferedReader in, Writer out, String line, String expected) throws IOException {
        // The greeting is read with a null line, so nothing is sent first.
        if (line != null) {
            out.write(line + "\r\n");
            out.flush();
        }
        String reply;
        do {
            // Multi-line replies such as EHLO's use '-' as the fourth character on every line
            // except the last, so reading stops at the final line, for example "250 OK".
            reply = in.readLine();
        } while (reply != null && reply.length() > 3 && reply.charAt(3) == '-');
        if (reply == null || !reply.startsWith(expected)) {
            throw new IOException("SMTP refused \"" + line + "\": " + reply);
        }
    }
}
