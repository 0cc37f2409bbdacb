package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's state: the seed data file parsed into maps and lists, changed in place by the
 * actions, plus the mails the server "sent" and the files it received.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
final class State {

    private Map<String, Object> data;
    private long next;
    final List<String[]> outbox = new ArrayList<>();
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    State() {
        load();
    }

    static String readSeed() {
        try (InputStream in = State.class.getClassLoader().getResourceAsStream("seed.json")) {
            if (in != null) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                in.transferTo(b);
                return b.toString(StandardCharsets.UTF_8);
            }
            File f = new File("stubs/server/resources/seed.json");
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("seed.json not found", e);
        }
    }

    synchronized void load() {
        data = (Map<String, Object>) Json.parse(readSeed());
        next = 100000;
        outbox.clear();
        uploads.clear();
        for (Map<String, Object> a : list("attendees")) a.put("updated", "2000-01-01 00:00:00");
    }

    Map<String, Object> data() {
        return data;
    }

    Map<String, Object> event() {
        return (Map<String, Object>) data.get("event");
    }

    long eventId() {
        return Api.num(event().get("id"));
    }

    /**
     * A copy of the configuration of the event with this id (0: the seed's event): another event of
     * the seed ("other_events") holds only what differs from the seed's event. Null if none.
     */
    Map<String, Object> event(long id) {
        Map<String, Object> ev = new LinkedHashMap<>(event());
        if (id == 0 || id == eventId()) return ev;
        Map<String, Object> other = byId("other_events", id);
        if (other == null) return null;
        ev.putAll(other);
        ev.remove("attendees");
        return ev;
    }

    List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) data.computeIfAbsent(key, k -> new ArrayList<>());
    }

    Map<String, Object> map(String key) {
        return (Map<String, Object>) data.computeIfAbsent(key, k -> new LinkedHashMap<>());
    }

    Map<String, Object> map(String key, String sub) {
        return (Map<String, Object>) map(key).computeIfAbsent(sub, k -> new LinkedHashMap<>());
    }

    Map<String, Object> byId(String key, long id) {
        for (Map<String, Object> m : list(key)) if (Api.num(m.get("id")) == id) return m;
        return null;
    }

    long nextId() {
        return ++next;
    }

    // ---- users and attendees

    Map<String, Object> user(long id) {
        return id == 0 ? null : byId("users", id);
    }

    Map<String, Object> userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (Map<String, Object> u : list("users")) if (token.equals(u.get("token"))) return u;
        return null;
    }

    Map<String, Object> userByMail(String mail) {
        if (mail == null || mail.trim().isEmpty()) return null;
        for (Map<String, Object> u : list("users")) if (mail.trim().equalsIgnoreCase(Api.str(u.get("mail")))) return u;
        return null;
    }

    Object userImg(long id) {
        Map<String, Object> u = user(id);
        return u == null ? "" : u.get("img");
    }

    Map<String, Object> newUser(String mail, String password) {
        long id = 0;
        for (Map<String, Object> u : list("users")) id = Math.max(id, Api.num(u.get("id")));
        Map<String, Object> u = Api.obj("id", id + 1, "mail", mail, "password", password,
                "token", UUID.randomUUID().toString().replace("-", ""), "activated", 0, "name", "", "last_name", "",
                "position", "", "company", "", "img", "");
        list("users").add(u);
        return u;
    }

    Map<String, Object> attendee(long id) {
        return id == 0 ? null : byId("attendees", id);
    }

    /** The user's attendee row in this event (0: the seed's event); another event lists its attendees' ids. */
    Map<String, Object> attendee(long event, long id) {
        if (event == 0 || event == eventId()) return attendee(id);
        Map<String, Object> other = byId("other_events", event);
        return other != null && Api.ids(other.get("attendees")).contains(id) ? attendee(id) : null;
    }

    /** A new attendee row for a user who joins; status 3 (in) unless the event asks for approval. */
    Map<String, Object> newAttendee(Map<String, Object> u) {
        long id = Api.num(u.get("id"));
        boolean approval = Api.num(event().get("join_mode")) == 2;
        Map<String, Object> a = Api.obj("id", id, "deactivated", 0, "role", 1, "description", "", "web", "", "linkedin",
                Api.str(u.get("linkedin")), "twitter", "", "facebook", "", "behance", "", "youtube", "", "soundcloud", "",
                "contactmail", Api.str(u.get("mail")), "instagram", "", "is_vip", 0, "is_sponsor", 0, "is_speaker", 0,
                "is_exhibitor", 0, "is_organizer", 0, "score", 0, "order", list("attendees").size() + 1, "sponsor_category", 0,
                "perms_lead_scanner", 0, "orden", list("attendees").size() + 1, "networking", 1, "user_exhibitor", 0,
                "register_validated", approval ? 0 : 1, "status", approval ? 2 : 3, "stand", "", "phone", Api.str(u.get("phone")),
                "subroles", new ArrayList<>(), "extra", new LinkedHashMap<>(), "qr", "INNOVA-" + eventId() + "-" + id);
        list("attendees").add(a);
        touch(a);
        return a;
    }

    void touch(Map<String, Object> a) {
        a.put("updated", Api.now());
    }

    String fieldValue(Map<String, Object> def, Map<String, Object> a, Map<String, Object> u) {
        String ref = Api.str(def.get("ref"));
        switch (ref) {
            case "name": case "last_name": case "company": case "position": case "img":
                return u == null ? "" : Api.str(u.get(ref));
            case "description": case "linkedin": case "web": case "twitter":
                return a == null ? "" : Api.str(a.get(ref));
            case "networking":
                return a == null ? "" : String.valueOf(Api.num(a.get("networking")));
            default:
                if (a == null) return "";
                return Api.str(((Map) a.get("extra")).get(Api.str(def.get("id"))));
        }
    }

    void setField(Map<String, Object> def, Map<String, Object> a, Map<String, Object> u, String value) {
        String ref = Api.str(def.get("ref"));
        switch (ref) {
            case "name": case "last_name": case "company": case "position": case "img":
                u.put(ref, value);
                break;
            case "description": case "linkedin": case "web": case "twitter":
                a.put(ref, value);
                break;
            case "networking":
                a.put("networking", Api.num(value) == 2 ? 2 : 1);
                break;
            default:
                ((Map) a.get("extra")).put(Api.str(def.get("id")), value);
        }
    }

    /** An attendee as the app reads it, with the asking user's favourite mark and note. */
    Map<String, Object> attendeeView(Map<String, Object> a, long me) {
        long id = Api.num(a.get("id"));
        Map<String, Object> u = user(id);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", id);
        r.put("name", u.get("name"));
        r.put("deactivated", a.get("deactivated"));
        r.put("last_name", u.get("last_name"));
        r.put("position", u.get("position"));
        r.put("company", u.get("company"));
        r.put("img", u.get("img"));
        for (String k : new String[]{"role", "description", "web", "linkedin", "twitter", "facebook", "behance", "youtube",
                "soundcloud", "contactmail", "instagram", "is_vip", "is_sponsor", "is_speaker", "is_exhibitor", "is_organizer",
                "score", "order", "sponsor_category", "perms_lead_scanner", "orden", "networking", "user_exhibitor",
                "register_validated", "status", "stand", "phone", "subroles"}) {
            r.put(k, a.get(k));
        }
        List<Object> fields = new ArrayList<>();
        for (Map<String, Object> f : list("fields")) {
            fields.add(Api.obj("id", f.get("id"), "value", fieldValue(f, a, u)));
        }
        r.put("fields", fields);
        r.put("is_favorite", idSet("favorites", me).contains(id) ? 1 : 0);
        Map<String, Object> notes = (Map) map("notes").get(String.valueOf(me));
        r.put("note", notes == null ? "" : Api.str(notes.get(String.valueOf(id))));
        return r;
    }

    // ---- per-user id sets (favourites, bookings, scans)

    Set<Long> idSet(String key, long me) {
        return Api.ids(map(key).get(String.valueOf(me)));
    }

    void saveIdSet(String key, long me, Set<Long> ids) {
        map(key).put(String.valueOf(me), new ArrayList<Object>(ids));
    }

    // ---- links sent by mail (magic link, activation)

    String[] newLink(Map<String, Object> u, String kind) {
        String code = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        String cuid = String.valueOf(Api.num(u.get("id")) * 7919 + nextId());
        list("links").add(Api.obj("code", code, "cuid", cuid, "user", u.get("id"), "kind", kind, "used", 0));
        return new String[]{code, cuid};
    }

    Map<String, Object> findLink(String code, String cuid) {
        for (Map<String, Object> l : list("links"))
            if (Api.str(l.get("code")).equals(code) && Api.str(l.get("cuid")).equals(cuid)) return l;
        return null;
    }

    Map<String, Object> useLink(String code, String cuid, String kind) {
        Map<String, Object> l = findLink(code, cuid);
        if (l == null || !kind.equals(l.get("kind")) || Api.num(l.get("used")) == 1) return null;
        l.put("used", 1);
        return l;
    }

    void mail(String to, String subject, String body) {
        synchronized (outbox) {
            outbox.add(new String[]{to, subject, body});
        }
    }

    /** The body of the last mail sent to this address, or null. */
    String lastMail(String to) {
        synchronized (outbox) {
            for (int k = outbox.size() - 1; k >= 0; k--) if (outbox.get(k)[0].equalsIgnoreCase(to)) return outbox.get(k)[2];
        }
        return null;
    }

    String storeUpload(String base64, String ext) {
        String name = "u" + nextId() + "." + ext;
        try {
            uploads.put(name, Api.decodeBase64(base64));
        } catch (IllegalArgumentException e) {
            uploads.put(name, new byte[0]);
        }
        return "https://eventapp.example/uploads/" + name;
    }

    static Set<String> keys(Map<String, Object> m) {
        return new LinkedHashSet<>(m.keySet());
    }
}
