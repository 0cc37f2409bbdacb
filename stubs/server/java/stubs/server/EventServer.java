package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Working replacement of the app's event server. One HTTPS server on 127.0.0.1:443 (and plain HTTP
 * on 127.0.0.1:80) answers for every host the app names; the test JVM maps those names to this
 * machine with -Djdk.net.hosts.file and trusts the certificate made by build/resources.sh.
 * Start it alone with: java -cp &lt;test class path&gt; stubs.server.EventServer
 */
public final class EventServer {

    /** Hosts answered by the event API and its pages. */
    public static final List<String> EVENT_HOSTS = Collections.unmodifiableList(Arrays.asList(
            "events-api.example", "events.example", "api.example", "eventapp.example", "api.events.example",
            "norralix.com", "events-platform.example", "app.example", "api.service.example", "service.example",
            "eventsapi.example", "events-backend.example", "api.events-app.example"));

    /** Hosts of the push SDK, handed to stubs.server.push.PushServer when that class exists. */
    public static final List<String> PUSH_HOSTS = Collections.unmodifiableList(Arrays.asList(
            "business.pushsdk.example", "test.pushsdk.example", "greetings.example", "logos.example",
            "templates.example", "files.example", "storage.example", "api.examplecorp.example",
            "s3-us-west-2.amazonaws.com", "s3.dualstack.eu-central-1.amazonaws.com", "s3.eu-central-1.amazonaws.com"));

    /** Other outside hosts the code names. */
    public static final List<String> OTHER_HOSTS = Collections.unmodifiableList(Arrays.asList(
            "api.linkedin.com", "www.google.com"));

    private static final String CONTROL = "stubs.server.control";
    private static final String HOSTS = "stubs.server.hosts";
    private static final String PASSWORD = "stubserver";

    private static State state;
    private static volatile boolean offline;
    private static Api api;
    private static Pages pages;

    private EventServer() {
    }

    /** Starts the server once per JVM; later calls (from any class loader) do nothing. */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(CONTROL) != null) return;
            try {
                launch();
            } catch (Exception e) {
                throw new IllegalStateException("event server did not start: " + e, e);
            }
        }
    }

    /** Reloads the seed state (the running server's, whichever class loader started it). */
    public static void reset() {
        control("reset");
    }

    /**
     * Takes the event hosts off the network (true: every request to them is dropped without an
     * answer, as when the device has no connection) or back on. reset() puts them back on.
     */
    public static void offline(boolean off) {
        control("offline:" + off);
    }

    /** Sets one field of the event as its organiser does from the back office (e.g. closed, text_closed). */
    public static void eventField(String key, Object value) {
        control("event:" + key + "=" + value);
    }

    /** The body of the last mail the server sent to this address (magic links, passwords), or null. */
    public static String lastMail(String address) {
        Object o = control("mail:" + address);
        return o == null ? null : o.toString();
    }

    /** Routes every request for this host name to the handler; a null handler gives the host back to the server. */
    @SuppressWarnings("unchecked")
    public static void host(String hostName, HttpHandler h) {
        start();
        Map<String, HttpHandler> hosts = (Map<String, HttpHandler>) System.getProperties().get(HOSTS);
        if (h == null) hosts.remove(hostName.toLowerCase());
        else hosts.put(hostName.toLowerCase(), h);
    }

    @SuppressWarnings("unchecked")
    private static Object control(String command) {
        start();
        return ((Function<String, Object>) System.getProperties().get(CONTROL)).apply(command);
    }

    private static void launch() throws Exception {
        state = new State();
        api = new Api(state);
        pages = new Pages(state, api);
        Map<String, HttpHandler> hosts = new ConcurrentHashMap<>();
        try {
            Class<?> push = Class.forName("stubs.server.push.PushServer", true, EventServer.class.getClassLoader());
            HttpHandler h = (HttpHandler) push.getConstructor().newInstance();
            for (String host : PUSH_HOSTS) hosts.put(host, h);
        } catch (ClassNotFoundException e) {
            // no push server written yet: those hosts answer 404
        }

        File dir = new File(System.getProperty("stubserver.dir", "target/stubserver"));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "event-server");
            t.setDaemon(true);
            return t;
        });
        HttpHandler router = ex -> route(ex, hosts);
        InetAddress local = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", router);
        https.setExecutor(pool);
        HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 50);
        http.createContext("/", router);
        http.setExecutor(pool);
        https.start();
        http.start();

        Function<String, Object> control = command -> {
            if (command.equals("reset")) {
                synchronized (state) {
                    state.load();
                }
                offline = false;
                return null;
            }
            if (command.startsWith("offline:")) {
                offline = Boolean.parseBoolean(command.substring(8));
                return null;
            }
            if (command.startsWith("event:")) {
                int eq = command.indexOf('=');
                String value = command.substring(eq + 1);
                synchronized (state) {
                    state.event().put(command.substring(6, eq), value.matches("-?\\d+") ? (Object) Long.valueOf(value) : value);
                }
                return null;
            }
            if (command.startsWith("mail:")) return state.lastMail(command.substring(5));
            return null;
        };
        System.getProperties().put(HOSTS, hosts);
        System.getProperties().put(CONTROL, control);
    }

    private static void route(HttpExchange ex, Map<String, HttpHandler> hosts) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "events-api.example" : host.replaceAll(":\\d+$", "").toLowerCase();
            HttpHandler custom = hosts.get(host);
            if (custom != null) {
                custom.handle(ex);
                return;
            }
            Pages.Answer answer;
            if (offline && EVENT_HOSTS.contains(host)) {
                return;
            }
            if (EVENT_HOSTS.contains(host)) {
                answer = eventHost(ex);
            } else if (host.equals("api.linkedin.com")) {
                Map<String, String> headers = new LinkedHashMap<>();
                ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
                synchronized (state) {
                    answer = pages.linkedin(ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(), headers);
                }
            } else if (host.equals("www.google.com")) {
                answer = Pages.Answer.html("Google", "<p>Search</p>");
            } else {
                answer = Pages.Answer.notFound();
            }
            ex.getResponseHeaders().set("Content-Type", answer.type);
            ex.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer.body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] b = ("Server error: " + e).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        } finally {
            ex.close();
        }
    }

    private static Pages.Answer eventHost(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(body);
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(body.toString(StandardCharsets.UTF_8), p);
        }
        Map<String, String> headers = new LinkedHashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
        synchronized (state) {
            if (path.equals("/api/index.php")) {
                if (!ex.getRequestMethod().equals("POST")) return Pages.Answer.json(405, Api.err(1, "POST expected"));
                return Pages.Answer.json(200, api.handle(p, headers.get("host")));
            }
            return pages.page(path, p, headers);
        }
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Runs the server alone until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Event server listening on https://127.0.0.1:443 and http://127.0.0.1:80 for "
                + EVENT_HOSTS.size() + " event hosts");
        Thread.currentThread().join();
    }
}
