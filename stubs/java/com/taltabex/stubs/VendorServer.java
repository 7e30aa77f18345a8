// Stand-in for the vendor's web endpoints (issue reports, audio statistics, activation codes) on 127.0.0.1:443; stubs/hosts maps the code's host name here and stubs/vendor.p12 holds its certificate.
package com.taltabex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VendorServer {
    /** The issue reports and statistics records received, as their form fields. */
    public static final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public static final List<Map<String, String>> stats = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private static HttpsServer server;

    /** Starts the server once; the key store is the one the JVM trusts (javax.net.ssl.trustStore). */
    public static synchronized void Start() throws Exception {
        if (server != null) return;
        String store = System.getProperty("javax.net.ssl.trustStore");
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // The port is the one in the code's https addresses; another test run may hold it for a while.
        for (int tries = 0; server == null; tries++) {
            try {
                server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            } catch (java.net.BindException e) {
                if (tries == 300) throw e;
                Thread.sleep(100);
            }
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/app_report_issue.php", new Collect(reports, "user_text"));
        server.createContext("/api/mobstats.php", new Collect(stats, "act"));
        server.createContext("/api/verify_code.php", new HttpHandler() {
            // No code is known to this server: every activation is refused as not valid.
            public void handle(HttpExchange ex) throws IOException {
                Form(ex);
                Reply(ex, 200, "{\"result\":false,\"error\":-101}");
            }
        });
        server.start();
    }

    public static synchronized void Stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Keeps a posted form that has the required field, refuses it otherwise. */
    static class Collect implements HttpHandler {
        final List<Map<String, String>> into;
        final String required;

        Collect(List<Map<String, String>> into, String required) {
            this.into = into;
            this.required = required;
        }

        public void handle(HttpExchange ex) throws IOException {
            Map<String, String> form = Form(ex);
            String value = form.get(required);
            if (!"POST".equals(ex.getRequestMethod()) || value == null || value.trim().isEmpty()) {
                Reply(ex, 400, "missing " + required);
                return;
            }
            into.add(form);
            Reply(ex, 200, "OK");
        }
    }

    static Map<String, String> Form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    static void Reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
