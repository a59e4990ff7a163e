// Part of the stand-in backend for tests (stubs/server); run it alone: mvn -q test-compile exec:exec@standin
package com.misavia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stands in for the app's backend: one HTTPS server on {@code -Dstandin.ip} (default 127.0.0.1), ports 443 and 8443
 * (the UPI server's, upi.yesbank.in:8443), that answers every host name of the hosts file the same way, with the
 * keytool-made certificate ({@code -Dstandin.keystore}, {@code -Dstandin.password}). One instance per JVM:
 * Robolectric sandboxes must not acquire this package (AppTestRunner).
 */
public final class StandInServer {
    private static final Router ROUTER = new Router();
    private static final int[] PORTS = {443, 8443};
    private static HttpsServer server;

    private StandInServer() {
    }

    public static synchronized void ensureStarted() {
        if (server != null) {
            return;
        }
        ProfileRoutes.register(ROUTER); // first: its OTP actions share paths with ShellRoutes'
        ShellRoutes.register(ROUTER);
        AccountRoutes.register(ROUTER);
        AepsRoutes.register(ROUTER);
        MatmRoutes.register(ROUTER);
        PaymentRoutes.register(ROUTER);
        ServicesRoutes.register(ROUTER);
        UpiRoutes.register(ROUTER);
        // Inside a Robolectric sandbox Conscrypt is provider #1, and the JDK's TLS server dies initialising its
        // named groups through it (ECFieldF2m). So: Conscrypt out, start and complete one SunJSSE handshake, back in.
        List<Provider> all = Arrays.asList(Security.getProviders());
        List<Provider> removed = new ArrayList<>();
        for (Provider p : all) {
            if (p.getName().startsWith("Conscrypt")) {
                Security.removeProvider(p.getName());
                removed.add(p);
            }
        }
        try {
            start();
            warmUp();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server could not start on " + ip() + ":" + Arrays.toString(PORTS), e);
        } finally {
            for (Provider p : removed) {
                Security.insertProviderAt(p, all.indexOf(p) + 1);
            }
        }
    }

    static String ip() {
        return System.getProperty("standin.ip", "127.0.0.1");
    }

    private static void start() throws Exception {
        char[] pw = System.getProperty("standin.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/tls/server.p12"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        ExecutorService executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "standin-https");
            t.setDaemon(true);
            return t;
        });
        HttpsServer s = null;
        for (int port : PORTS) {
            s = HttpsServer.create(new InetSocketAddress(ip(), port), 32);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", StandInServer::exchange);
            s.setExecutor(executor);
            s.start();
        }
        server = s;
    }

    private static void warmUp() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null); // javax.net.ssl.trustStore
        SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
        client.init(null, tmf.getTrustManagers(), null);
        for (int port : PORTS) {
            try (SSLSocket socket = (SSLSocket) client.getSocketFactory().createSocket(ip(), port)) {
                socket.startHandshake();
            }
        }
    }

    private static void exchange(HttpExchange ex) throws IOException {
        try (ex) {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", ""); // without its port
            Request req = new Request(ex.getRequestMethod().toUpperCase(), host, ex.getRequestURI().getPath(),
                    ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), ex.getRequestBody().readAllBytes());
            Response res = ROUTER.dispatch(req);
            ex.getResponseHeaders().set("Content-Type", res.type);
            ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(res.body);
            }
            System.out.println("[standin] " + req.method + " " + host + " " + req.path + " -> " + res.status);
        }
    }
}
