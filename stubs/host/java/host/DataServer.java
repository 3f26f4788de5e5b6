// Stand-in for the logger web server, used by the start and the tests: the HTTP and HTTPS endpoints the app posts to.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves http://data.server.example (JSON POSTs under /app/) and
 * https://logger-upload.example/api/logger/upload (multipart) from a {@link HostState}.
 * The host names reach it through the JVM's -Djdk.net.hosts.file (stubs/host/hosts).
 *
 * <p>System properties: host.keystore (PKCS12 file from make-cert.sh; without it no HTTPS),
 * host.keystore.password (default changeit), host.accounts ("id:pw,id:pw"),
 * host.accounts.file (one id:pw a line), host.reports (report folder, default
 * target/host-reports), host.bind (default 127.0.0.1), host.http.port (80), host.https.port (443).
 */
public final class DataServer {
    private static final HostState STATE = new HostState();
    private static DataServer running;

    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "host-server");
        t.setDaemon(true);
        return t;
    });

    private DataServer() throws IOException, GeneralSecurityException {
        String bind = System.getProperty("host.bind", "127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(bind, Integer.getInteger("host.http.port", 80)), 0);
        http.createContext("/", guard(this::handleJson));
        http.setExecutor(workers);
        String keystore = System.getProperty("host.keystore");
        if (keystore == null) {
            System.out.println("[host] no -Dhost.keystore: the upload side (HTTPS) is off");
            https = null;
        } else {
            https = HttpsServer.create(new InetSocketAddress(bind, Integer.getInteger("host.https.port", 443)), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls(keystore, System.getProperty("host.keystore.password", "changeit"))));
            https.createContext("/", guard(this::handleUpload));
            https.setExecutor(workers);
        }
    }

    /**
     * Starts the server once per JVM (later calls return the running one) with the accounts of the properties.
     * Robolectric loads this class once per sandbox (a test class with another graphics mode gets another), so
     * a server that another sandbox's copy left on the ports is stopped first.
     */
    public static synchronized DataServer start() throws IOException {
        if (running != null) return running;
        Object other = System.getProperties().get("host.DataServer.stop");
        if (other instanceof Runnable) ((Runnable) other).run();
        addAccountsFromProperties();
        try {
            DataServer server = new DataServer();
            server.http.start();
            if (server.https != null) server.https.start();
            running = server;
            System.getProperties().put("host.DataServer.stop", (Runnable) DataServer::stop);
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot load the keystore " + System.getProperty("host.keystore"), e);
        }
        System.out.println("[host] serving on " + running.http.getAddress()
                + (running.https != null ? " and " + running.https.getAddress() : ""));
        return running;
    }

    public static synchronized void stop() {
        if (running == null) return;
        running.http.stop(0);
        if (running.https != null) running.https.stop(0);
        running.workers.shutdownNow();
        running = null;
    }

    public static void addAccount(String id, String pw) {
        STATE.addAccount(id, pw);
    }

    public static HostState state() {
        return STATE;
    }

    /** Forgets every account, logger and record, then adds the accounts of the properties again. */
    public static void reset() throws IOException {
        STATE.clear();
        addAccountsFromProperties();
    }

    private static void addAccountsFromProperties() throws IOException {
        String list = System.getProperty("host.accounts", "");
        for (String pair : list.split(",")) addAccountLine(pair);
        String file = System.getProperty("host.accounts.file");
        if (file != null) {
            for (String line : Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().startsWith("#")) addAccountLine(line);
            }
        }
    }

    private static void addAccountLine(String pair) {
        int colon = pair.indexOf(':');
        if (colon > 0) addAccount(pair.substring(0, colon).trim(), pair.substring(colon + 1).trim());
    }

    private void handleJson(HttpExchange ex) throws IOException {
        Function<Map<String, String>, JsonObject> action;
        switch (ex.getRequestURI().getPath()) {
            case "/app/loginNew.do": action = STATE::login; break;
            case "/app/enroll.do": action = STATE::enroll; break;
            case "/app/readySendData.do": action = STATE::ready; break;
            case "/app/report.do": action = STATE::report; break;
            default: action = null;
        }
        if (action == null || !"POST".equals(ex.getRequestMethod())) {
            reply(ex, action == null ? 404 : 405, error("POST to /app/loginNew.do, enroll.do, readySendData.do or report.do"), null);
            return;
        }
        Map<String, String> q = new HashMap<>();
        try {
            JsonElement body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonPrimitive()) q.put(e.getKey(), e.getValue().getAsString());
            }
        } catch (JsonParseException | IllegalStateException e) {
            reply(ex, 400, error("the body is not a JSON object"), null);
            return;
        }
        JsonObject out = new JsonObject();
        out.addProperty("seq", seq(q.get("seq")));
        out.addProperty("c", q.get("c"));
        for (Map.Entry<String, JsonElement> e : action.apply(q).entrySet()) out.add(e.getKey(), e.getValue());
        reply(ex, 200, out, q);
    }

    private void handleUpload(HttpExchange ex) throws IOException {
        if (!"/api/logger/upload".equals(ex.getRequestURI().getPath()) || !"POST".equals(ex.getRequestMethod())) {
            reply(ex, 404, error("POST a form to /api/logger/upload"), null);
            return;
        }
        Multipart form;
        try {
            form = Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
        } catch (IOException e) {
            reply(ex, 400, error(e.getMessage()), null);
            return;
        }
        String text = form.fileData == null ? null : new String(form.fileData, StandardCharsets.UTF_8);
        reply(ex, 200, STATE.upload(form.fields, form.fileName, text), form.fields);
    }

    /** Answers 500 instead of dropping the connection when a handler fails. */
    private static HttpHandler guard(HttpHandler handler) {
        return ex -> {
            try {
                handler.handle(ex);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply(ex, 500, error(e.toString()), null);
            }
        };
    }

    private static void reply(HttpExchange ex, int status, JsonObject body, Map<String, String> request) throws IOException {
        if (request != null && request.containsKey("pw")) {
            request = new HashMap<>(request);
            request.put("pw", "***");
        }
        System.out.println("[host] " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " "
                + (request == null ? "" : request + " ") + "-> " + status + " " + body);
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static JsonObject error(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return body;
    }

    private static int seq(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static SSLContext tls(String keystore, String password) throws IOException, GeneralSecurityException {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
