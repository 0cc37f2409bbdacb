package stubs.server.push;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import stubs.server.EventServer;
import stubs.server.Json;

/**
 * Working replacement of the servers of the push-message library com.quasatia.sdk, for tests and
 * the example. The event server's replacement (stubs.server.EventServer) hands it the requests for
 * business.pushsdk.example (the SDK's user management "um" and message "fs" endpoints, the
 * message download), test.pushsdk.example (event store), greetings.example, logos.example,
 * templates.example and files.example (branding packs, logos, transitions, fallbacks, html
 * templates and pages, all built from its own state), and, when routed, storage.example and
 * api.examplecorp.example.
 *
 * State is static: the event server creates the handler, tests and the example reach the same
 * state through the static methods. A message pushed as "pressageData" is encrypted the way the
 * SDK reads it (PressageManager.parsePressage): a random AES key, RSA-encrypted with the private key
 * kept in push/private.key (its public half is the app's assets/public.key), and the AES-encrypted
 * message JSON, both Base64, joined by a space.
 */
public class PushServer implements HttpHandler {

    public static final String UM_URL = "https://business.pushsdk.example/sfactor-ws/um";
    public static final String FS_URL = "https://business.pushsdk.example/sfactor-ws/fs";
    /** Where a stored message is downloaded from; the push payload carries it as downloadUrl. */
    public static final String GENERATED_URL = "https://business.pushsdk.example/generated/";

    /** A phone registration (action=reg). */
    static class Device {
        String number, email, token, pushId, version;
    }

    /** A group subscription (action=sdk_update). */
    static class Subscriber {
        String userId, userSecret, pushId, version, data;
    }

    /** A channel's branding: timestamps of its logos and transitions. */
    static class Channel {
        String timestamp = "1";
        final Map<String, String> logos = new LinkedHashMap<>();
        final Map<String, String> transitions = new LinkedHashMap<>();
    }

    private static final Map<String, Device> devices = new LinkedHashMap<>();
    private static final Map<String, Map<String, Subscriber>> groups = new LinkedHashMap<>();
    private static final Map<String, Map<String, Object>> messages = new LinkedHashMap<>();
    /** Message ids by recipient: "pn:number", "user:groupId/userId" or "group:groupId". */
    private static final Map<String, List<String>> inboxes = new HashMap<>();
    /** Data messages the server sent to a device (by number), waiting for the caller to deliver. */
    private static final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
    private static final Map<String, Channel> channels = new HashMap<>();
    private static final List<Map<String, String>> events = new ArrayList<>();
    private static String templateTimestamp = "1";
    private static final SecureRandom random = new SecureRandom();
    private static PrivateKey privateKey;

    /** Where the running handler's operations are published, for callers in other class loaders. */
    private static final String CONTROL = "stubs.server.push.control";

    /**
     * Created by stubs.server.EventServer (once per JVM). The static calls below reach the state of
     * this handler even from another class loader (another Robolectric sandbox).
     */
    public PushServer() {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(CONTROL) == null) {
                BiFunction<String, Object[], Object> control = PushServer::control;
                System.getProperties().put(CONTROL, control);
            }
        }
    }

    // ---- calls for tests and the example ----

    /**
     * Stores a message for a group (its id) or a device (a registered number or user id) and
     * returns what the Firebase data message carries: "pressageData", the encrypted message without
     * its image, whose downloadUrl points at the full stored message. Missing keys get defaults
     * (pressageId, groupId, logo, transition and template of the group's channel, po=1, a picture
     * when there is neither image nor url).
     */
    @SuppressWarnings("unchecked")
    public static Map<String, String> queuePressage(String target, Map<String, Object> message) {
        return (Map<String, String>) call("queuePressage", target, message);
    }

    /** The data messages the server sent to a device (by number) since the last call. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> takePushes(String number) {
        return (List<Map<String, String>>) call("takePushes", number);
    }

    /** Registers another phone, as action=reg does; returns its token. */
    public static String registerDevice(String number) {
        return (String) call("registerDevice", number);
    }

    public static boolean isSubscribed(String groupId, String userId) {
        return (Boolean) call("isSubscribed", groupId, userId);
    }

    /** The data stored with a subscription, or null. */
    public static String subscriptionData(String groupId, String userId) {
        return (String) call("subscriptionData", groupId, userId);
    }

    public static boolean isRegistered(String number) {
        return (Boolean) call("isRegistered", number);
    }

    /** A stored message (as the download serves it), or null. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> message(String pressageId) {
        return (Map<String, Object>) call("message", pressageId);
    }

    /** Changes a group's branding: the timestamps of its channel, files and the html templates. */
    public static void updateBranding(String groupId, String timestamp) {
        call("updateBranding", groupId, timestamp);
    }

    /** Forgets every registration, subscription, message and branding change. */
    public static void reset() {
        call("reset");
    }

    @SuppressWarnings("unchecked")
    private static Object call(String op, Object... args) {
        EventServer.start();
        BiFunction<String, Object[], Object> control = (BiFunction<String, Object[], Object>) System.getProperties().get(CONTROL);
        if (control == null) {
            // the event server runs without this handler (started before it existed): use this one
            new PushServer();
            control = (BiFunction<String, Object[], Object>) System.getProperties().get(CONTROL);
        }
        return control.apply(op, args);
    }

    @SuppressWarnings("unchecked")
    private static synchronized Object control(String op, Object[] a) {
        switch (op) {
            case "queuePressage": {
                Map<String, Object> m;
                try {
                    m = storeMessage((String) a[0], (Map<String, Object>) a[1]);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                Map<String, Object> inline = new LinkedHashMap<>(m);
                inline.remove("image");
                inline.put("downloadUrl", GENERATED_URL + m.get("pressageId"));
                Map<String, String> data = new LinkedHashMap<>();
                data.put("pressageData", encrypt(Json.write(inline)));
                return data;
            }
            case "takePushes": {
                List<Map<String, String>> list = pushes.remove((String) a[0]);
                return list == null ? new ArrayList<Map<String, String>>() : list;
            }
            case "registerDevice":
                return register((String) a[0], "", "", "").token;
            case "isSubscribed": {
                Map<String, Subscriber> group = groups.get((String) a[0]);
                return group != null && group.containsKey((String) a[1]);
            }
            case "subscriptionData": {
                Map<String, Subscriber> group = groups.get((String) a[0]);
                return group == null || !group.containsKey((String) a[1]) ? null : group.get((String) a[1]).data;
            }
            case "isRegistered":
                return devices.containsKey((String) a[0]);
            case "message": {
                Map<String, Object> m = messages.get((String) a[0]);
                return m == null ? null : new LinkedHashMap<>(m);
            }
            case "updateBranding": {
                Channel ch = channel((String) a[0]);
                String timestamp = (String) a[1];
                ch.timestamp = timestamp;
                for (Map.Entry<String, String> e : ch.logos.entrySet()) e.setValue(timestamp);
                for (Map.Entry<String, String> e : ch.transitions.entrySet()) e.setValue(timestamp);
                templateTimestamp = timestamp;
                return null;
            }
            case "reset":
                devices.clear();
                groups.clear();
                messages.clear();
                inboxes.clear();
                pushes.clear();
                channels.clear();
                events.clear();
                templateTimestamp = "1";
                return null;
            default:
                throw new IllegalArgumentException(op);
        }
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            if ("POST".equals(ex.getRequestMethod())) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/form-data")) {
                    q.putAll(parseMultipart(type, body));
                } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    q.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
                }
            }
            Reply r;
            synchronized (PushServer.class) {
                r = route(host, path, q);
            }
            if (r == null) {
                r = new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            OutputStream os = ex.getResponseBody();
            os.write(r.body);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            byte[] b = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        }
    }

    private static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return json(m);
    }

    private static Reply json(Map<String, Object> m) {
        return new Reply(200, "application/json; charset=utf-8", Json.write(m).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(String s) {
        return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply file(String type, byte[] b) {
        return new Reply(200, type, b);
    }

    private static Reply route(String host, String path, Map<String, String> q) throws IOException {
        if (path.startsWith("/generated/")) {
            // the full message, as the SDK downloads it (QuasatiaService, PressageActivity)
            Map<String, Object> m = messages.get(path.substring("/generated/".length()));
            return m == null ? null : json(m);
        }
        switch (host) {
            case "business.pushsdk.example":
            case "api.examplecorp.example":
                // a push names the download url ("download <url>"): the um or the fs endpoint
                if ("get_pressage".equals(q.get("action"))) return getPressage(q);
                if (path.equals("/sfactor-ws/um")) return um(q);
                if (path.equals("/sfactor-ws/fs")) return fs(q);
                return null;
            case "test.pushsdk.example":
                if (path.startsWith("/push-api/api/storeEvent")) {
                    events.add(q);
                    return json("result", "ok");
                }
                return null;
            case "greetings.example":
                return greetings(path.substring(1));
            case "logos.example":
                return logos(path.substring(1));
            case "templates.example":
                if (path.equals("/html_templates.zip")) return file("application/zip", templatesZip());
                if (path.equals("/html_timestamp.txt")) return text(templateTimestamp);
                return null;
            case "files.example":
                if (path.matches("/pages/timestamp_[^/]+\\.txt")) return text(templateTimestamp);
                if (path.matches("/pages/pages_[^/]+\\.zip")) {
                    String id = path.substring("/pages/pages_".length(), path.length() - 4);
                    return file("application/zip", zip("page_" + id + ".html", html("Page " + id)));
                }
                return null;
            default:
                return null;
        }
    }

    // ---- user management: reg, sdk_update, sdk_delete, sync_contacts, get_pressage ----

    private static Reply um(Map<String, String> q) {
        String action = q.getOrDefault("action", "");
        switch (action) {
            case "reg": {
                String number = q.getOrDefault("pn", "").trim();
                if (number.isEmpty()) return json("error", "missing phone number");
                Device d = register(number, q.getOrDefault("email", ""), q.getOrDefault("push_id", ""), q.getOrDefault("version", ""));
                return json("result", d.token);
            }
            case "sdk_update": {
                String gid = q.getOrDefault("gid", "");
                String uid = q.getOrDefault("uid", "");
                String secret = q.getOrDefault("usecret", "");
                if (uid.isEmpty() || secret.isEmpty()) return json("error", "missing user");
                if (gid.isEmpty()) {
                    // the phone registration's own subscription: the number and its token
                    Device d = devices.get(uid);
                    if (d == null || !d.token.equals(secret)) return json("error", "unknown user");
                    d.pushId = q.getOrDefault("push_id", d.pushId);
                    d.version = q.getOrDefault("version", d.version);
                    return json("result", "ok");
                }
                Map<String, Subscriber> group = groups.computeIfAbsent(gid, k -> new LinkedHashMap<>());
                Subscriber s = group.get(uid);
                if (s != null && !s.userSecret.equals(secret)) return json("error", "wrong user secret");
                if (s == null) {
                    s = new Subscriber();
                    s.userId = uid;
                    s.userSecret = secret;
                    group.put(uid, s);
                }
                s.pushId = q.getOrDefault("push_id", "");
                s.version = q.getOrDefault("version", "");
                String data = q.getOrDefault("data", "");
                if (!data.isEmpty()) s.data = data;
                channel(gid);
                return json("result", "ok");
            }
            case "sdk_delete": {
                String gid = q.getOrDefault("gid", "");
                String uid = q.getOrDefault("uid", "");
                Map<String, Subscriber> group = groups.get(gid);
                Subscriber s = group == null ? null : group.get(uid);
                if (s == null) return json("error", "not subscribed");
                if (!s.userSecret.equals(q.getOrDefault("usecret", ""))) return json("error", "wrong user secret");
                group.remove(uid);
                return json("result", "ok");
            }
            case "sync_contacts": {
                // the given numbers that belong to registered phones, one per line
                StringBuilder b = new StringBuilder();
                for (String n : q.getOrDefault("numbers", "").split(";")) {
                    String number = n.trim();
                    if (!number.isEmpty() && findDevice(number) != null) b.append(number).append('\n');
                }
                return text(b.toString());
            }
            default:
                return json("error", "unknown action " + action);
        }
    }

    private static Device register(String number, String email, String pushId, String version) {
        Device d = devices.get(number);
        if (d == null) {
            d = new Device();
            d.number = number;
            d.token = UUID.randomUUID().toString().replace("-", "");
            devices.put(number, d);
        }
        d.email = email;
        d.pushId = pushId;
        d.version = version;
        return d;
    }

    /**
     * A registered phone by number, comparing digits only (the SDK sends precall_send's values
     * unencoded, so a leading '+' arrives as a space).
     */
    private static Device findDevice(String number) {
        Device d = devices.get(number);
        if (d != null) return d;
        String key = normalize(number);
        for (Device e : devices.values()) {
            if (normalize(e.number).equals(key)) return e;
        }
        return null;
    }

    private static String normalize(String number) {
        return number.replaceAll("[^0-9]", "");
    }

    /**
     * pn is "userId@groupId" for a group subscription or the number of a phone registration; token
     * is its secret. Returns the oldest message waiting for it (kept when dontremove=1).
     */
    private static Reply getPressage(Map<String, String> q) {
        String pn = q.getOrDefault("pn", "");
        String token = q.getOrDefault("token", "");
        List<String> keys = new ArrayList<>();
        int at = pn.lastIndexOf('@');
        if (at >= 0) {
            String uid = pn.substring(0, at), gid = pn.substring(at + 1);
            Map<String, Subscriber> group = groups.get(gid);
            Subscriber s = group == null ? null : group.get(uid);
            if (s == null || !s.userSecret.equals(token)) return json("error", "unauthorized");
            keys.add("user:" + gid + "/" + uid);
            keys.add("group:" + gid);
        } else {
            Device d = findDevice(pn);
            if (d == null || !d.token.equals(token)) return json("error", "unauthorized");
            keys.add("pn:" + d.number);
        }
        for (String key : keys) {
            List<String> inbox = inboxes.get(key);
            if (inbox != null && !inbox.isEmpty()) {
                String id = "1".equals(q.get("dontremove")) ? inbox.get(0) : inbox.remove(0);
                return json(messages.get(id));
            }
        }
        return json("error", "no pressage");
    }

    // ---- messages: precall_send and the multipart upload ----

    private static Reply fs(Map<String, String> q) {
        String sender = q.getOrDefault("sender", "");
        Device from = findDevice(sender);
        if (from == null || !from.token.equals(q.getOrDefault("token", ""))) return json("error", "unauthorized sender");
        String target = q.getOrDefault("target", "");
        Device to = findDevice(target);
        if (to == null) return json("error", "target not registered");

        if ("precall_send".equals(q.get("action"))) {
            // the target's phone is told to show the GIF at the given url (the pre-call message)
            Map<String, String> push = new LinkedHashMap<>();
            push.put("quasatia_call_url", q.getOrDefault("url", ""));
            push.put("quasatia_call_sender", from.number);
            pushes.computeIfAbsent(to.number, k -> new ArrayList<>()).add(push);
            return json("result", "ok");
        }

        // a message uploaded by a phone (image, text, logo)
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("pressageId", UUID.randomUUID().toString());
        m.put("sender", from.number);
        if (q.containsKey("image")) m.put("image", q.get("image"));
        if (q.containsKey("text")) m.put("text", q.get("text"));
        if (q.containsKey("pos")) m.put("pos", Double.parseDouble(q.get("pos")));
        if (q.containsKey("extra_text")) m.put("extra_text", q.get("extra_text"));
        if (q.containsKey("logo_name")) m.put("logoName", q.get("logo_name"));
        m.put("po", "1".equals(q.get("po")) ? 1L : 0L);
        @SuppressWarnings("unchecked")
        Map<String, String> push = (Map<String, String>) control("queuePressage", new Object[]{to.number, m});
        pushes.computeIfAbsent(to.number, k -> new ArrayList<>()).add(push);
        return json("id", m.get("pressageId"));
    }

    private static Map<String, Object> storeMessage(String target, Map<String, Object> message) throws IOException {
        Map<String, Object> m = new LinkedHashMap<>(message);
        String key;
        String gid;
        if (groups.containsKey(target)) {
            key = "group:" + target;
            gid = target;
        } else if (findDevice(target) != null) {
            key = "pn:" + findDevice(target).number;
            gid = null;
        } else {
            key = null;
            gid = null;
            for (Map.Entry<String, Map<String, Subscriber>> g : groups.entrySet()) {
                if (g.getValue().containsKey(target)) {
                    key = "user:" + g.getKey() + "/" + target;
                    gid = g.getKey();
                    break;
                }
            }
            if (key == null) throw new IllegalArgumentException("unknown group or device: " + target);
        }
        String id = (String) m.computeIfAbsent("pressageId", k -> UUID.randomUUID().toString());
        if (gid != null) m.putIfAbsent("groupId", gid);
        m.putIfAbsent("po", 1L);
        if (m.get("groupId") != null) {
            Channel ch = channel((String) m.get("groupId"));
            String logo = ch.logos.keySet().iterator().next();
            String transition = ch.transitions.keySet().iterator().next();
            m.putIfAbsent("logoName", logo);
            m.putIfAbsent("logoTimestamp", ch.logos.get(logo));
            m.putIfAbsent("transitionName", transition);
            m.putIfAbsent("transitionTimestamp", ch.transitions.get(transition));
            m.putIfAbsent("templateTimestamp", templateTimestamp);
        }
        if (!m.containsKey("image") && !m.containsKey("url")) {
            m.put("image", Base64.getEncoder().encodeToString(image("jpg", 320, 240, new Color(0x1E88E5), "Hello")));
        }
        messages.put(id, m);
        inboxes.computeIfAbsent(key, k -> new ArrayList<>()).add(id);
        return m;
    }

    /** RSA-encrypted (private key) random AES key, a space, the AES-encrypted text; both Base64. */
    static String encrypt(String json) {
        try {
            byte[] aesKey = new byte[16];
            random.nextBytes(aesKey);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, privateKey());
            byte[] k = rsa.doFinal(aesKey);
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            byte[] c = aes.doFinal(json.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(k) + " " + Base64.getEncoder().encodeToString(c);
        } catch (Exception e) {
            throw new IllegalStateException("cannot encrypt the message", e);
        }
    }

    private static PrivateKey privateKey() throws Exception {
        if (privateKey == null) {
            try (InputStream in = PushServer.class.getResourceAsStream("/push/private.key")) {
                if (in == null) throw new IOException("push/private.key not on the class path");
                privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(readAll(in)));
            }
        }
        return privateKey;
    }

    // ---- branding ----

    private static Channel channel(String gid) {
        Channel ch = channels.get(gid);
        if (ch == null) {
            ch = new Channel();
            ch.logos.put("logo.png", ch.timestamp);
            ch.transitions.put("fade.gif", ch.timestamp);
            channels.put(gid, ch);
        }
        return ch;
    }

    private static Reply greetings(String name) throws IOException {
        if (name.endsWith("_config.json")) {
            String gid = name.substring(0, name.length() - "_config.json".length());
            Map<String, Object> config = new LinkedHashMap<>();
            config.put("templateTimestamp", templateTimestamp);
            List<Object> list = new ArrayList<>();
            list.add(channelJson(gid, channel(gid)));
            config.put("channelList", list);
            return json(config);
        }
        if (name.endsWith("_pack.zip")) {
            String gid = name.substring(0, name.length() - "_pack.zip".length());
            Channel ch = channel(gid);
            Map<String, byte[]> entries = new LinkedHashMap<>();
            entries.put("html_templates.zip", templatesZip());
            entries.put(gid + "/logo.jpg", image("jpg", 64, 64, new Color(0x1E88E5), "Q"));
            for (String logo : ch.logos.keySet()) entries.put(gid + "/" + logo, logoFile(logo));
            for (String t : ch.transitions.keySet()) entries.put(gid + "/trans_" + t, image("gif", 64, 64, Color.ORANGE, ""));
            return file("application/zip", zip(entries));
        }
        if (name.endsWith("_fallback_banner.png")) return file("image/png", image("png", 256, 64, Color.DARK_GRAY, "banner"));
        if (name.endsWith("_fallback.png")) return file("image/png", image("png", 64, 64, Color.GRAY, "Q"));
        if (name.endsWith("_channel_anim.gif")) return file("image/gif", image("gif", 64, 64, Color.ORANGE, "Q"));
        if (name.endsWith("_channel.jpg")) return file("image/jpeg", image("jpg", 64, 64, new Color(0x1E88E5), "Q"));
        return null;
    }

    private static Map<String, Object> channelJson(String gid, Channel ch) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("groupId", gid);
        c.put("channelTimestamp", ch.timestamp);
        List<Object> logos = new ArrayList<>();
        for (Map.Entry<String, String> e : ch.logos.entrySet()) logos.add(fileJson(e.getKey(), e.getValue()));
        c.put("notificationLogos", logos);
        List<Object> transitions = new ArrayList<>();
        for (Map.Entry<String, String> e : ch.transitions.entrySet()) transitions.add(fileJson(e.getKey(), e.getValue()));
        c.put("transitions", transitions);
        return c;
    }

    private static Map<String, Object> fileJson(String name, String timestamp) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("filename", name);
        f.put("timestamp", timestamp);
        return f;
    }

    /** "gid/file" (a logo), "gid_trans/file" (a transition), "gid_fallback/file" (fallbacks). */
    private static Reply logos(String name) throws IOException {
        int slash = name.indexOf('/');
        if (slash < 0) return null;
        String dir = name.substring(0, slash);
        String file = name.substring(slash + 1);
        if (dir.endsWith("_fallback")) {
            if (!channels.containsKey(dir.substring(0, dir.length() - "_fallback".length()))) return null;
            if (file.startsWith("fallback_banner")) return file("image/png", image("png", 256, 64, Color.DARK_GRAY, "banner"));
            if (file.startsWith("fallback")) return file("image/png", image("png", 64, 64, Color.GRAY, "Q"));
            return null;
        }
        if (dir.endsWith("_trans")) {
            Channel ch = channels.get(dir.substring(0, dir.length() - "_trans".length()));
            if (ch == null || !ch.transitions.containsKey(file)) return null;
            return file("image/gif", image("gif", 64, 64, Color.ORANGE, ""));
        }
        Channel ch = channels.get(dir);
        if (ch == null || !ch.logos.containsKey(file)) return null;
        return file(file.endsWith(".zip") ? "application/zip" : "image/*", logoFile(file));
    }

    private static byte[] logoFile(String name) throws IOException {
        if (name.endsWith(".zip")) return zip("logo.png", image("png", 64, 64, new Color(0x1E88E5), "Q"));
        if (name.endsWith(".gif")) return image("gif", 64, 64, new Color(0x1E88E5), "Q");
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return image("jpg", 64, 64, new Color(0x1E88E5), "Q");
        return image("png", 64, 64, new Color(0x1E88E5), "Q");
    }

    /** The html templates pack: its entries sit in an html_templates folder. */
    private static byte[] templatesZip() throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("html_templates/pressage.html", html("Pressage template " + templateTimestamp));
        return zip(entries);
    }

    private static byte[] html(String title) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] image(String format, int w, int h, Color color, String label) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        if (!label.isEmpty()) {
            g.setColor(Color.WHITE);
            g.drawString(label, 4, h / 2);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    private static byte[] zip(String name, byte[] content) throws IOException {
        return zip(Collections.singletonMap(name, content));
    }

    private static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                z.putNextEntry(new ZipEntry(e.getKey()));
                z.write(e.getValue());
                z.closeEntry();
            }
        }
        return out.toByteArray();
    }

    // ---- request parsing ----

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(decode(k), decode(v));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Form fields of a multipart body; a file part's content is returned Base64-encoded. */
    private static Map<String, String> parseMultipart(String contentType, byte[] body) {
        Map<String, String> fields = new LinkedHashMap<>();
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return fields;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = next - 2; // CRLF before the next delimiter
            byte[] content = java.util.Arrays.copyOfRange(body, contentStart, Math.max(contentStart, contentEnd));
            String name = headerParam(headers, "name");
            if (name != null) {
                fields.put(name, headerParam(headers, "filename") != null
                        ? Base64.getEncoder().encodeToString(content)
                        : new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return fields;
    }

    private static String headerParam(String headers, String param) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + param + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) out.write(b, 0, n);
        return out.toByteArray();
    }
}
