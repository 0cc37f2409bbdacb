package stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The event API (POST /api/index.php, form field "action"), answered from the in-memory state
 * loaded from seed.json. Every answer carries error (0 = ok) and error_name; lists carry total
 * equal to the length of results.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
final class Api {

    private final State st;

    Api(State st) {
        this.st = st;
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    static Map<String, Object> ok() {
        return obj("error", 0, "error_name", "");
    }

    static Map<String, Object> err(int code, String name) {
        return obj("error", code, "error_name", name);
    }

    /** A refusal that carries result too, for the app's parsers that read result before error. */
    static Map<String, Object> err(int code, String name, Object result) {
        Map<String, Object> m = err(code, name);
        m.put("result", result);
        return m;
    }

    static Map<String, Object> list(List<?> results) {
        Map<String, Object> m = ok();
        m.put("total", results.size());
        m.put("results", results);
        return m;
    }

    static Map<String, Object> result(Object result) {
        Map<String, Object> m = ok();
        m.put("total", 1);
        m.put("result", result);
        return m;
    }

    static long num(Object o) {
        if (o == null) return 0;
        if (o instanceof Number) return ((Number) o).longValue();
        String s = o.toString().trim();
        if (s.isEmpty()) return 0;
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(s);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("Europe/Madrid"));
        return f.format(new Date());
    }

    private Map<String, Object> copy(Map<String, Object> m, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) out.put(k, m.containsKey(k) ? m.get(k) : "");
        return out;
    }

    private static boolean validMail(String mail) {
        return mail != null && mail.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    // ---------------------------------------------------------------- dispatch

    Map<String, Object> handle(Map<String, String> p, String host) {
        String action = str(p.get("action"));
        Map<String, Object> user = st.userByToken(p.get("token"));
        long me = user == null ? 0 : num(user.get("id"));
        switch (action) {
            // ---- start-up path
            case "meetmap_get": return meetmapGet(num(p.get("event")));
            case "register_hidden": return registerHidden(p);
            case "field_get_event": return fieldGetEvent(me);
            case "menu_get_event": return list(st.list("menu"));
            case "event_get_settings": return eventGetSettings();
            case "attendee_get_event": return attendeeGetEvent(me, p);
            case "e_speaker_get_event": return speakerGetEvent(me);
            case "meetmap_get_roles": return list(st.list("roles"));
            case "meetmap_get_subroles": return subroles();
            case "meetmap_get_bp": return list(st.list("blank_pages"));
            case "sponsor_get_categories": return sponsorCategories();
            case "meeting_slots_get_all": return meetingSlotsGetAll(me);
            case "user_update_device_token": return deviceToken(user, p);
            case "multievent_get": return multieventGet(me);
            case "is_joined": return attendeeGet(num(p.get("event")), me);
            case "user_get_events": return userGetEvents(me);
            case "eventsbox_get_events": return userGetEvents(me);
            case "meetmap_event_code": return eventCode(p);
            // ---- accounts
            case "login": return login(p);
            case "login_linkedin": return loginLinkedin(p);
            case "login_register_linkedin": return loginRegisterLinkedin(p);
            case "register": return register(p);
            case "send_activate_mail": return sendActivateMail(p);
            case "user_activate": return userActivate(p);
            case "user_check_mail": return userCheckMail(p);
            case "user_is_attendee": return userIsAttendee(p);
            case "user_send_magic_link": return sendMagicLink(p);
            case "user_get_token": return userGetToken(p);
            case "user_recovery_pass": return recoveryPass(p);
            case "user_get": return userGet(user);
            case "attendee_get": return attendeeGet(num(p.get("event")), me != 0 ? me : num(p.get("user")));
            case "attendee_get_last_profile": return lastProfile(user);
            case "attendee_join_event": return joinEvent(user, p);
            case "field_update_join": return fieldUpdate(user, p, true);
            case "field_update": return fieldUpdate(user, p, false);
            case "attendee_update": return attendeeUpdate(user, p);
            case "attendee_update_image": return attendeeUpdateImage(user, p);
            case "attendee_get_qr_public": return qrPublic(me);
            // ---- agenda
            case "agenda_get": return agendaGet(me);
            case "cat_agenda_get": return list(st.list("agenda_categories"));
            case "session_set": return sessionSet(me, p, true);
            case "session_unset": return sessionSet(me, p, false);
            case "session_slot_set": return slotBook(me, p, true);
            case "session_slot_unset": return slotBook(me, p, false);
            case "session_rate": return sessionRate(me, p);
            // ---- attendees
            case "favorite_set": return toggle(me, "favorites", p.get("id"), true);
            case "favorite_unset": return toggle(me, "favorites", p.get("id"), false);
            case "attendee_update_note": return note(me, p);
            case "add_interaction": case "add_log_filter": case "add_access": case "add_click_doc":
                return log(action, me, p);
            // ---- chat
            case "chat_get_list": return chatList(me);
            case "chat_add": return chatAdd(me, p);
            case "chat_get_user": return chatUser(me, p);
            case "chat_set_readed": return chatReaded(me, p);
            // ---- speakers, sponsors, exhibitors
            case "e_speaker_set_favorite": return toggle(me, "speaker_favorites", p.get("speaker"), true);
            case "e_speaker_unset_favorite": return toggle(me, "speaker_favorites", p.get("speaker"), false);
            case "sponsor_get_all": return sponsorGetAll(me);
            case "sponsor_set_favorite": return toggle(me, "sponsor_favorites", p.get("sponsor"), true);
            case "sponsor_unset_favorite": return toggle(me, "sponsor_favorites", p.get("sponsor"), false);
            case "exhibitor_get_all": return exhibitorGetAll(me);
            case "exhibitor_set_favorite": return toggle(me, "exhibitor_favorites", p.get("exhibitor"), true);
            case "exhibitor_unset_favorite": return toggle(me, "exhibitor_favorites", p.get("exhibitor"), false);
            case "meetmap_get_map_exhibitors": return mapExhibitors();
            case "imap_get_event": return list(st.list("imaps"));
            // ---- content
            case "news_get_all": return newsGetAll();
            case "meetmap_get_documents": return documents(me);
            case "meetmap_get_documents_folders": return list(st.list("document_folders"));
            case "section_get": return sectionGet(p);
            case "gallery_get_list": return galleryList(me);
            case "gallery_add_like": return galleryLike(me, p, true);
            case "gallery_remove_like": return galleryLike(me, p, false);
            case "meetmap_contact": return contact(user, p);
            case "meetmap_get_surveys": return list(st.list("external_surveys"));
            // ---- notifications
            case "noti_get_event": return notiGet(me);
            case "noti_set_readed": return notiReaded(me, p);
            case "noti_create": return notiCreate(me, p);
            // ---- boards
            case "board_get_event": return boardList(me);
            case "board_get_messages": return boardMessages(me, p, false);
            case "board_get_messages_news": return boardMessages(me, p, true);
            case "board_set_readed": return boardReaded(me, p);
            case "board_add_message": return boardAdd(me, p);
            case "board_set_message_like": return boardLike(me, p, true);
            case "board_unset_message_like": return boardLike(me, p, false);
            case "board_inscribed": return boardInscribed(me, p);
            case "board_get_allowed": return boardAllowed(p);
            // ---- meetings
            case "meeting_get_settings": return meetingSettings();
            case "meeting_slots_get_slots_available": return slotsAvailable(me, p);
            case "meeting_slots_request": return slotsRequest(me, p);
            case "meeting_slots_set": return slotsSet(me, p);
            case "meeting_request": return meetingRequest(me, p);
            case "mm_get_config": return mmConfig();
            case "mm_get_sessions": return mmSessions();
            case "mm_get_meetings": return mmMeetings(me);
            case "mm_set": return mmSet(me, p);
            case "mm_get_slots_user": return mmSlotsUser(me, p);
            case "mm_request": return mmRequest(me, p);
            // ---- leads and access control
            case "lead_get_event": return leadGet(me);
            case "lead_add": return leadAdd(me, p);
            case "lead_export": return leadExport(user);
            case "access_control_get_event": return list(st.list("access"));
            case "access_control_add": return accessAdd(me, p);
            // ---- surveys, polls, Q&A, quiz, gamification, QR game, emotion meter
            case "survey_get_event": return surveyGetEvent(me);
            case "survey_get_questions": return surveyQuestions(p);
            case "survey_answer": return surveyAnswer(me, p);
            case "poll_get_list": return pollList(me);
            case "poll_get_screens": return list(st.list("screens"));
            case "poll_answer": return vote(me, num(p.get("poll")), num(p.get("answer")));
            case "qa_get_list": return qaList(me);
            case "qa_add": return qaAdd(user, p);
            case "qa_set_like": return qaLike(me, p, true);
            case "qa_unset_like": return qaLike(me, p, false);
            case "quiz_get_event": return quizGetEvent(me);
            case "quiz_answer": return quizAnswer(me, p);
            case "quiz_get_leaderboard": return quizLeaderboard(p);
            case "gamification_get_event": return gamificationGet(me);
            case "gamification_get_ranking": return gamificationRanking();
            case "qr_object_get_list": return qrList(me);
            case "qr_object_scan": return qrScan(me, p);
            case "qr_object_ranking_completeds": return qrCompleteds();
            case "chart_get": return chartGet(me, p);
            case "chart_add_point": return chartAddPoint(me, p);
            default:
                return err(1, "Unknown action");
        }
    }

    private Map<String, Object> needUser() {
        return err(1, "Invalid token");
    }

    // ---------------------------------------------------------------- start-up path

    private Map<String, Object> meetmapGet(long event) {
        Map<String, Object> ev = st.event(event);
        if (ev == null) return err(1, "Unknown event");
        ev.remove("multievent");
        ev.remove("api_key");
        ev.remove("organizer_mail");
        return result(ev);
    }

    private Map<String, Object> registerHidden(Map<String, String> p) {
        if (!str(st.event().get("api_key")).equals(p.get("api_key"))) return err(1, "Invalid api key");
        Map<String, Object> u = st.newUser("", "");
        u.put("hidden", 1);
        u.put("activated", 1);
        Map<String, Object> m = ok();
        m.put("token", u.get("token"));
        m.put("id", u.get("id"));
        return m;
    }

    private Map<String, Object> fieldGetEvent(long me) {
        Map<String, Object> att = st.attendee(me);
        Map<String, Object> u = st.user(me);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> f : st.list("fields")) {
            Map<String, Object> r = new LinkedHashMap<>(f);
            r.put("value", st.fieldValue(f, att, u));
            out.add(r);
        }
        return list(out);
    }

    private Map<String, Object> eventGetSettings() {
        Map<String, Object> ev = st.event();
        Map<String, Object> r = obj("icons_style", num(st.map("settings").get("icons_style")),
                "login_linkedin", ev.get("login_linkedin"), "autocomplete_linkedin", ev.get("autocomplete_linkedin"),
                "closed", ev.get("closed"), "text_closed", str(ev.get("text_closed")));
        return result(r);
    }

    private Map<String, Object> attendeeGetEvent(long me, Map<String, String> p) {
        String since = str(p.get("last_update"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : st.list("attendees")) {
            if (num(a.get("status")) != 3) continue;
            if (!since.isEmpty() && str(a.get("updated")).compareTo(since) <= 0) continue;
            out.add(st.attendeeView(a, me));
        }
        Map<String, Object> m = list(out);
        m.put("date_host", now());
        return m;
    }

    private Map<String, Object> speakerGetEvent(long me) {
        Set<Long> favs = st.idSet("speaker_favorites", me);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : st.list("speakers")) {
            Map<String, Object> r = new LinkedHashMap<>(s);
            r.put("favorite", favs.contains(num(s.get("id"))) ? 1 : 0);
            out.add(r);
        }
        Map<String, Object> m = list(out);
        m.put("date_host", now());
        return m;
    }

    private Map<String, Object> subroles() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : st.list("subroles")) {
            Map<String, Object> r = new LinkedHashMap<>(s);
            r.put("num_items", ((List) s.get("items")).size());
            out.add(r);
        }
        return list(out);
    }

    private Map<String, Object> sponsorCategories() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : st.list("sponsor_categories")) out.add(copy(c, "id", "name", "color", "sort"));
        return list(out);
    }

    private Map<String, Object> meetingSlotsGetAll(long me) {
        List<Object> out = new ArrayList<>();
        int mine = 0;
        for (Map<String, Object> m : st.list("slot_meetings")) {
            long set = num(m.get("user_set")), get = num(m.get("user_get"));
            if (set != me && get != me) continue;
            if (set == me && num(m.get("status")) != 2) mine++;
            Map<String, Object> slot = st.byId("meeting_slots", num(m.get("slot")));
            out.add(obj("id", m.get("id"), "date", slot.get("date"), "time_start", slot.get("time_start"),
                    "time_end", slot.get("time_end"), "comment", m.get("comment"), "location", slot.get("location"),
                    "status", m.get("status"), "user_get", get, "user_set", set, "user", set == me ? get : set,
                    "sender", set == me ? "me" : "other"));
        }
        Map<String, Object> r = list(out);
        long max = num(st.map("meeting_settings").get("max_requests"));
        r.put("requests_left", Math.max(0, max - mine));
        return r;
    }

    private Map<String, Object> deviceToken(Map<String, Object> user, Map<String, String> p) {
        if (user == null) return needUser();
        st.map("device_tokens").put(str(user.get("id")), obj("device_token", str(p.get("device_token")),
                "device", str(p.get("device")), "os", str(p.get("os"))));
        return ok();
    }

    private Map<String, Object> eventSummary(Map<String, Object> e, long me) {
        Map<String, Object> r = new LinkedHashMap<>(e);
        Map<String, Object> a = st.attendee(num(e.get("id")), me);
        r.put("joined", a != null && num(a.get("status")) == 3 ? 1 : 0);
        return r;
    }

    private Map<String, Object> multieventGet(long me) {
        Map<String, Object> mev = new LinkedHashMap<>(st.map("event", "multievent"));
        List<Object> evs = new ArrayList<>();
        for (Map<String, Object> e : st.list("events")) evs.add(eventSummary(e, me));
        mev.put("events", evs);
        return result(mev);
    }

    private Map<String, Object> userGetEvents(long me) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> e : st.list("events")) out.add(eventSummary(e, me));
        return list(out);
    }

    private Map<String, Object> eventCode(Map<String, String> p) {
        long id = num(p.get("event"));
        String code = str(p.get("code")).trim();
        for (Map<String, Object> e : st.list("events")) {
            if (num(e.get("id")) != id) continue;
            String expected = str(e.get("access_code"));
            if (id == st.eventId() && expected.isEmpty()) expected = str(st.event().get("event_code"));
            if (!expected.isEmpty() && expected.equalsIgnoreCase(code)) return ok();
            return err(2, "Wrong access code");
        }
        return err(1, "Unknown event");
    }

    // ---------------------------------------------------------------- accounts

    private Map<String, Object> tokenAnswer(Map<String, Object> u) {
        Map<String, Object> m = ok();
        m.put("token", u.get("token"));
        m.put("id", u.get("id"));
        return m;
    }

    private Map<String, Object> login(Map<String, String> p) {
        Map<String, Object> u = st.userByMail(p.get("user"));
        if (u == null || !str(u.get("password")).equals(p.get("password")) || str(u.get("password")).isEmpty())
            return err(1, "Wrong e-mail or password");
        if (num(u.get("activated")) != 1) return err(2, "Your account is not activated yet");
        return tokenAnswer(u);
    }

    private Map<String, Object> loginLinkedin(Map<String, String> p) {
        Map<String, Object> u = st.userByMail(p.get("mail"));
        if (u == null) return err(3, "No account with this e-mail");
        return tokenAnswer(u);
    }

    private Map<String, Object> loginRegisterLinkedin(Map<String, String> p) {
        String mail = str(p.get("mail")).trim();
        if (!validMail(mail)) return err(1, "Invalid e-mail");
        Map<String, Object> u = st.userByMail(mail);
        if (u == null) {
            u = st.newUser(mail, "");
            u.put("activated", 1);
            u.put("name", str(p.get("name")));
            u.put("last_name", str(p.get("last_name")));
            u.put("company", str(p.get("company")));
            u.put("position", str(p.get("position")));
            u.put("img", str(p.get("picture")));
            u.put("linkedin", str(p.get("url_linkedin")));
        }
        return tokenAnswer(u);
    }

    private Map<String, Object> register(Map<String, String> p) {
        String mail = str(p.get("user")).trim();
        if (!validMail(mail)) return err(1, "Invalid e-mail");
        if (str(p.get("password")).isEmpty()) return err(4, "Empty password");
        if (st.userByMail(mail) != null) return err(2, "This e-mail is already registered");
        Map<String, Object> u = st.newUser(mail, str(p.get("password")));
        u.put("activated", 0);
        u.put("language", str(p.get("language")));
        sendActivation(u);
        return tokenAnswer(u);
    }

    private void sendActivation(Map<String, Object> u) {
        String[] link = st.newLink(u, "activate");
        st.mail(str(u.get("mail")), "Activate your account",
                "https://events.example/magic?c=" + link[0] + "&cuid=" + link[1] + "&page=activate");
    }

    private Map<String, Object> sendActivateMail(Map<String, String> p) {
        Map<String, Object> u = st.userByMail(p.get("mail"));
        if (u == null) return err(3, "No account with this e-mail");
        if (num(u.get("activated")) == 1) return err(2, "The account is already active");
        sendActivation(u);
        return ok();
    }

    private Map<String, Object> userActivate(Map<String, String> p) {
        Map<String, Object> link = st.useLink(p.get("code"), p.get("code_uid"), "activate");
        if (link == null) return err(1, "Invalid or expired code");
        Map<String, Object> u = st.user(num(link.get("user")));
        String token = str(p.get("token"));
        if (u == null || (!token.isEmpty() && !token.equals(u.get("token")))) return err(2, "The code belongs to another account");
        u.put("activated", 1);
        return tokenAnswer(u);
    }

    private Map<String, Object> userCheckMail(Map<String, String> p) {
        String mail = str(p.get("mail")).trim();
        if (!validMail(mail)) return err(1, "Invalid e-mail");
        if (st.userByMail(mail) == null) return err(3, "No account with this e-mail");
        return ok();
    }

    private Map<String, Object> userIsAttendee(Map<String, String> p) {
        String mail = str(p.get("email")).trim();
        if (!validMail(mail)) return err(3, "Invalid e-mail");
        Map<String, Object> u = st.userByMail(mail);
        if (u == null) return err(4, "Not registered for this event");
        long ev = num(p.get("event"));
        Map<String, Object> a = st.attendee(ev, num(u.get("id")));
        if (a == null) return err(5, "Registered, not yet joined to this event");
        return ok();
    }

    private Map<String, Object> sendMagicLink(Map<String, String> p) {
        Map<String, Object> u = st.userByMail(str(p.get("mail")).trim());
        if (u == null) return err(3, "No account with this e-mail");
        String[] link = st.newLink(u, "login");
        st.mail(str(u.get("mail")), "Your access link",
                "https://events.example/magic?c=" + link[0] + "&cuid=" + link[1] + "&page=login");
        return ok();
    }

    private Map<String, Object> userGetToken(Map<String, String> p) {
        Map<String, Object> link = st.findLink(p.get("code"), p.get("code_uid"));
        if (link == null) return err(1, "Invalid link");
        if (num(link.get("used")) == 1) return err(2, "This link has already been used");
        link.put("used", 1);
        Map<String, Object> u = st.user(num(link.get("user")));
        if (u == null) return err(3, "The account no longer exists");
        u.put("activated", 1);
        return tokenAnswer(u);
    }

    private Map<String, Object> recoveryPass(Map<String, String> p) {
        Map<String, Object> u = st.userByMail(str(p.get("mail")).trim());
        if (u == null) return err(3, "No account with this e-mail");
        String pass = UUID.randomUUID().toString().substring(0, 8);
        u.put("password", pass);
        st.mail(str(u.get("mail")), "Your new password", pass);
        return ok();
    }

    private Map<String, Object> userGet(Map<String, Object> u) {
        if (u == null) return needUser();
        return result(copy(u, "id", "name", "last_name", "position", "company", "img"));
    }

    private Map<String, Object> attendeeGet(long event, long id) {
        Map<String, Object> a = st.attendee(event, id);
        if (a == null) {
            Map<String, Object> m = ok();
            m.put("total", 0);
            m.put("result", obj());
            return m;
        }
        return result(st.attendeeView(a, id));
    }

    private Map<String, Object> lastProfile(Map<String, Object> u) {
        if (u == null) return needUser();
        Map<String, Object> r = copy(u, "id", "name", "last_name", "position", "company", "img", "city", "country", "dni", "phone");
        r.put("event", st.attendee(num(u.get("id"))) != null ? st.eventId() : 0);
        return result(r);
    }

    /** The user's attendee row, made if none; another event of the seed also lists the user among its attendees. */
    private Map<String, Object> joinAttendee(Map<String, Object> u, long event) {
        long id = num(u.get("id"));
        Map<String, Object> a = st.attendee(id);
        if (a == null) a = st.newAttendee(u);
        Map<String, Object> other = st.byId("other_events", event);
        if (other != null && !ids(other.get("attendees")).contains(id)) ((List<Object>) other.get("attendees")).add(id);
        return a;
    }

    private Map<String, Object> joinEvent(Map<String, Object> u, Map<String, String> p) {
        if (u == null) return needUser();
        Map<String, Object> a = joinAttendee(u, num(p.get("event")));
        for (String k : new String[]{"name", "last_name", "company", "position"}) u.put(k, str(p.get(k)));
        a.put("role", num(p.get("role")));
        a.put("twitter", str(p.get("twitter")));
        List<Object> subs = new ArrayList<>();
        try {
            for (Object o : (List) Json.parse(str(p.get("subroles")))) subs.add(num(((Map) o).get("item")));
        } catch (RuntimeException e) {
            // no subroles chosen
        }
        a.put("subroles", subs);
        if (!str(p.get("picture64")).isEmpty()) u.put("img", st.storeUpload(p.get("picture64"), "jpg"));
        st.touch(a);
        return ok();
    }

    private Map<String, Object> fieldUpdate(Map<String, Object> u, Map<String, String> p, boolean join) {
        if (u == null) return needUser();
        List<Object> fields;
        try {
            fields = (List) Json.parse(str(p.get("fields")));
        } catch (RuntimeException e) {
            return err(2, "Invalid fields");
        }
        Map<String, Object> a = join ? joinAttendee(u, num(p.get("event"))) : st.attendee(num(u.get("id")));
        if (a == null) return err(3, "Not joined to this event");
        String photo = "";
        for (Object o : fields) {
            Map<String, Object> f = (Map) o;
            Map<String, Object> def = st.byId("fields", num(f.get("id")));
            if (def == null) continue;
            String value = str(f.get("value"));
            if (num(def.get("type")) == 4) {
                if (value.isEmpty() || value.equals("attendee_image")) continue;
                value = st.storeUpload(value, "jpg");
                photo = value;
            }
            st.setField(def, a, u, value);
        }
        st.touch(a);
        Map<String, Object> m = ok();
        m.put("photo", photo);
        return m;
    }

    private Map<String, Object> attendeeUpdate(Map<String, Object> u, Map<String, String> p) {
        if (u == null) return needUser();
        Map<String, Object> a = st.attendee(num(u.get("id")));
        if (a == null) return err(3, "Not joined to this event");
        for (String k : new String[]{"name", "last_name", "company", "position"}) if (p.containsKey(k)) u.put(k, p.get(k));
        if (p.containsKey("id_role")) a.put("role", num(p.get("id_role")));
        for (String k : new String[]{"description", "web", "linkedin", "twitter", "facebook", "behance", "youtube", "contactmail", "soundcloud", "instagram"})
            if (p.containsKey(k)) a.put(k, p.get(k));
        st.touch(a);
        return ok();
    }

    private Map<String, Object> attendeeUpdateImage(Map<String, Object> u, Map<String, String> p) {
        if (u == null) return needUser();
        if (str(p.get("picture64")).isEmpty()) return err(2, "No picture");
        String url = st.storeUpload(p.get("picture64"), "jpg");
        u.put("img", url);
        Map<String, Object> a = st.attendee(num(u.get("id")));
        if (a != null) st.touch(a);
        Map<String, Object> m = ok();
        m.put("picture", url);
        return m;
    }

    private Map<String, Object> qrPublic(long me) {
        Map<String, Object> a = st.attendee(me);
        if (a == null) return err(3, "Not joined to this event");
        return result(obj("qr", a.get("qr")));
    }

    // ---------------------------------------------------------------- agenda

    private Map<String, Object> agendaGet(long me) {
        Set<Long> mine = st.idSet("session_bookings", me);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : st.list("sessions")) {
            long id = num(s.get("id"));
            Map<String, Object> r = copy(s, "id", "name", "desc", "location", "speakers", "date", "time_start", "time_end");
            List<Object> slots = new ArrayList<>();
            boolean inSlot = false;
            int slotBookings = 0;
            for (Object o : (List) s.get("slots")) {
                Map<String, Object> sl = (Map) o;
                List bookings = (List) sl.get("bookings");
                boolean my = bookings.contains((Object) me) || containsNum(bookings, me);
                inSlot |= my;
                slotBookings += bookings.size();
                slots.add(obj("id", sl.get("id"), "time_start", sl.get("time_start"), "time_end", sl.get("time_end"),
                        "capacity", sl.get("capacity"), "assistance", bookings.size(), "my", my ? 1 : 0));
            }
            r.put("my", mine.contains(id) || inSlot ? 1 : 0);
            r.put("url", s.get("url"));
            Map<String, Object> ratings = (Map) s.get("ratings");
            double sum = 0;
            for (Object v : ratings.values()) sum += num(v);
            r.put("rated", ratings.isEmpty() ? 0.0 : sum / ratings.size());
            r.put("times_rated", ratings.size());
            r.put("my_rate", num(ratings.get(String.valueOf(me))));
            r.put("limited", s.get("limited"));
            r.put("capacity", s.get("capacity"));
            r.put("assistance", slots.isEmpty() ? bookings(id) : slotBookings);
            r.put("slot", slots.isEmpty() ? 0 : 1);
            List queue = s.get("queue") == null ? new ArrayList() : (List) s.get("queue");
            r.put("queue", queue.size());
            r.put("im_queue", containsNum(queue, me) ? 1 : 0);
            r.put("hidden_detail", s.get("hidden_detail"));
            r.put("imap", s.get("imap"));
            r.put("categories", s.get("categories"));
            r.put("list_speakers", s.get("list_speakers"));
            r.put("moderators", s.get("moderators"));
            r.put("slots", slots);
            out.add(r);
        }
        return list(out);
    }

    private static boolean containsNum(List l, long v) {
        for (Object o : l) if (num(o) == v) return true;
        return false;
    }

    /** How many users booked the session. */
    private int bookings(long session) {
        int n = 0;
        for (Object v : st.map("session_bookings").values()) if (containsNum((List) v, session)) n++;
        return n;
    }

    /** Books or frees a place: limited sessions count the bookings against their capacity. */
    private Map<String, Object> sessionSet(long me, Map<String, String> p, boolean set) {
        if (me == 0) return needUser();
        Map<String, Object> s = st.byId("sessions", num(p.get("id")));
        if (s == null) return err(2, "Unknown session");
        Set<Long> mine = st.idSet("session_bookings", me);
        long id = num(s.get("id"));
        if (set) {
            if (mine.contains(id)) return ok();
            if (num(s.get("limited")) != 0 && bookings(id) >= num(s.get("capacity"))) return err(3, "The session is full");
            mine.add(id);
        } else {
            mine.remove(id);
        }
        st.saveIdSet("session_bookings", me, mine);
        return ok();
    }

    /** Books or frees a place in one slot of a session; one slot per session and user. */
    private Map<String, Object> slotBook(long me, Map<String, String> p, boolean set) {
        if (me == 0) return needUser();
        Map<String, Object> s = st.byId("sessions", num(p.get("session")));
        if (s == null) return err(2, "Unknown session");
        Map<String, Object> slot = null;
        for (Object o : (List) s.get("slots")) if (num(((Map) o).get("id")) == num(p.get("id"))) slot = (Map) o;
        if (slot == null) return err(2, "Unknown slot");
        List<Object> bookings = (List) slot.get("bookings");
        if (!set) {
            bookings.removeIf(o -> num(o) == me);
            return ok();
        }
        if (containsNum(bookings, me)) return ok();
        if (bookings.size() >= num(slot.get("capacity"))) return err(3, "This slot is full");
        for (Object o : (List) s.get("slots")) ((List<Object>) ((Map) o).get("bookings")).removeIf(x -> num(x) == me);
        bookings.add(me);
        return ok();
    }

    private Map<String, Object> sessionRate(long me, Map<String, String> p) {
        if (me == 0) return needUser();
        Map<String, Object> s = st.byId("sessions", num(p.get("id")));
        if (s == null) return err(2, "Unknown session");
        long rate = num(p.get("rate"));
        if (rate < 1 || rate > 5) return err(3, "The rating goes from 1 to 5");
        Map<String, Object> ratings = (Map) s.get("ratings");
        ratings.put(String.valueOf(me), rate);
        double sum = 0;
        for (Object v : ratings.values()) sum += num(v);
        Map<String, Object> r = ok();
        r.put("result", obj("rated", sum / ratings.size(), "times_rated", ratings.size(), "my_rate", rate));
        return r;
    }

    // ---------------------------------------------------------------- attendees

    private Map<String, Object> toggle(long me, String key, Object id, boolean set) {
        if (me == 0) return needUser();
        long target = num(id);
        if (target == 0) return err(2, "Missing id");
        Set<Long> s = st.idSet(key, me);
        if (set) s.add(target); else s.remove(target);
        st.saveIdSet(key, me, s);
        return ok();
    }

    private Map<String, Object> note(long me, Map<String, String> p) {
        if (me == 0) return needUser();
        long target = num(p.get("id_user"));
        if (st.attendee(target) == null) return err(2, "Unknown attendee");
        Map<String, Object> notes = st.map("notes");
        Map<String, Object> mine = (Map) notes.computeIfAbsent(String.valueOf(me), k -> new LinkedHashMap<>());
        mine.put(String.valueOf(target), str(p.get("note")));
        return ok();
    }

    private Map<String, Object> log(String action, long me, Map<String, String> p) {
        Map<String, Object> entry = new LinkedHashMap<>(p);
        entry.put("user_id", me);
        entry.put("date", now());
        st.list("log").add(entry);
        return ok();
    }

    // ---------------------------------------------------------------- chat

    private Map<String, Object> chatList(long me) {
        if (me == 0) return needUser();
        Map<Long, Integer> news = new LinkedHashMap<>();
        List<Map<String, Object>> msgs = st.list("chat");
        for (int k = msgs.size() - 1; k >= 0; k--) {
            Map<String, Object> m = msgs.get(k);
            long from = num(m.get("from")), to = num(m.get("to"));
            if (from != me && to != me) continue;
            long other = from == me ? to : from;
            int n = news.getOrDefault(other, 0);
            if (to == me && num(m.get("readed")) == 0) n++;
            news.put(other, n);
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Long, Integer> e : news.entrySet()) out.add(obj("news", e.getValue(), "chat_to", e.getKey()));
        return list(out);
    }

    private Map<String, Object> chatView(Map<String, Object> m, long me) {
        long from = num(m.get("from")), to = num(m.get("to"));
        return obj("id", m.get("id"), "chat_to", from == me ? to : from, "sender", from == me ? "me" : "other",
                "message", m.get("message"), "date", m.get("date"), "readed", m.get("readed"),
                "ref", num(m.get("ref")), "type", m.get("type"), "file", m.get("file"));
    }

    private Map<String, Object> chatAdd(long me, Map<String, String> p) {
        if (me == 0) return needUser();
        long to = num(p.get("user"));
        Map<String, Object> other = st.attendee(to);
        if (other == null) return err(2, "Unknown addressee");
        if (num(other.get("networking")) == 2) return err(3, "This attendee does not accept messages");
        int type = (int) num(p.get("type"));
        String file = "";
        if (type == 1) {
            if (str(p.get("file")).isEmpty()) return err(4, "No image");
            file = st.storeUpload(p.get("file"), "jpg");
        }
        String text = str(p.get("message"));
        if (type == 0 && text.trim().isEmpty()) return err(4, "Empty message");
        Map<String, Object> m = obj("id", st.nextId(), "from", me, "to", to, "message", text.replace("'", "\\'"),
                "date", now(), "readed", 0, "type", type, "file", file, "ref", num(p.get("ref")));
        st.list("chat").add(m);
        Map<String, Object> r = ok();
        r.put("result", chatView(m, me));
        return r;
    }

    private Map<String, Object> chatUser(long me, Map<String, String> p) {
        if (me == 0) return needUser();
        long other = num(p.get("user"));
        long last = num(p.get("last"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : st.list("chat")) {
            long from = num(m.get("from")), to = num(m.get("to"));
            boolean between = (from == me && to == other) || (from == other && to == me);
            if (between && num(m.get("id")) > last) out.add(chatView(m, me));
        }
        Map<String, Object> r = list(out);
        r.put("utc", TimeZone.getTimeZone("Europe/Madrid").getOffset(System.currentTimeMillis()) / 3600000);
        return r;
    }

    private Map<String, Object> chatReaded(long me, Map<String, String> p) {
        if (me == 0) return needUser();
        long other = num(p.get("user"));
        long last = num(p.get("last"));
        for (Map<String, Object> m : st.list("chat")) {
            if (num(m.get("from")) == other && num(m.get("to")) == me && (last <= 0 || num(m.get("id")) <= last))
                m.put("readed", 1);
        }
        return ok();
    }

    // ---------------------------------------------------------------- sponsors, exhibitors

    private Map<String, Object> sponsorGetAll(long me) {
        Set<Long> favs = st.idSet("sponsor_favorites", me);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : st.list("sponsors")) {
            Map<String, Object> r = copy(s, "id", "name", "web", "mail", "phone", "linkedin", "twitter", "instagram",
                    "facebook", "youtube", "logo", "hidden", "category");
            r.put("favorite", favs.contains(num(s.get("id"))) ? 1 : 0);
            if (!str(s.get("desc")).isEmpty()) r.put("content", obj("en", obj("desc", s.get("desc"))));
            out.add(r);
        }
        Map<String, Object> m = list(out);
        List<Object> cats = new ArrayList<>();
        for (Map<String, Object> c : st.list("sponsor_categories")) cats.add(copy(c, "id", "name", "color", "columns"));
        m.put("categories", cats);
        return m;
    }

    private Map<String, Object> exhibitorGetAll(long me) {
        Set<Long> favs = st.idSet("exhibitor_favorites", me);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : st.list("exhibitors")) {
            Map<String, Object> r = copy(s, "id", "user", "name", "web", "mail", "phone", "linkedin", "twitter",
                    "instagram", "facebook", "logo", "hidden", "categories");
            r.put("favorite", favs.contains(num(s.get("id"))) ? 1 : 0);
            r.put("stand", s.get("stand"));
            if (!str(s.get("desc")).isEmpty()) r.put("content", obj("en", obj("desc", s.get("desc"))));
            out.add(r);
        }
        Map<String, Object> m = list(out);
        m.put("categories", st.list("exhibitor_categories"));
        return m;
    }

    private Map<String, Object> mapExhibitors() {
        List<Object> out = new ArrayList<>();
        for (Object o : (List) st.data().get("exhibitor_maps")) out.add(obj("image", o));
        return list(out);
    }

    // ---------------------------------------------------------------- content

    private Map<String, Object> newsGetAll() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> n : st.list("news")) if (num(n.get("hidden")) == 0) out.add(n);
        return list(out);
    }

    private Map<String, Object> documents(long me) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> d : st.list("documents")) {
            List users = (List) d.get("users");
            if (!users.isEmpty() && !containsNum(users, me)) continue;
            Map<String, Object> r = copy(d, "id", "name", "description", "file", "format", "session", "folder");
            r.put("my", users.isEmpty() ? 0 : 1);
            out.add(r);
        }
        return list(out);
    }

    private Map<String, Object> sectionGet(Map<String, String> p) {
        Map<String, Object> s = st.byId("sections", num(p.get("section")));
        if (s == null) return err(2, "Unknown section");
        return result(obj("desc", s.get("desc"), "pages", s.get("pages")));
    }

    private Map<String, Object> galleryList(long me) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> g : st.list("galleries")) {
            Map<String, Object> r = copy(g, "id", "name", "image", "thumb", "date");
            List<Object> photos = new ArrayList<>();
            for (Object o : (List) g.get("photos")) {
                Map<String, Object> ph = (Map) o;
                List likes = (List) ph.get("likes");
                photos.add(obj("id", ph.get("id"), "user", ph.get("user"), "image", ph.get("image"), "thumb", ph.get("thumb"),
                        "description", ph.get("description"), "likes", likes.size(), "my_like", containsNum(likes, me) ? 1 : 0));
            }
            r.put("num_photos", photos.size());
            r.put("gallery_photos", photos);
            out.add(r);
        }
        return list(out);
    }

    private Map<String, Object> galleryLike(long me, Map<String, String> p, boolean like) {
        if (me == 0) return needUser();
        long id = num(p.get("photo"));
        for (Map<String, Object> g : st.list("galleries")) {
            for (Object o : (List) g.get("photos")) {
                Map<String, Object> ph = (Map) o;
                if (num(ph.get("id")) != id) continue;
                List<Object> likes = (List) ph.get("likes");
                likes.removeIf(x -> num(x) == me);
                if (like) likes.add(me);
                return ok();
            }
        }
        return err(2, "Unknown photo");
    }

    private Map<String, Object> contact(Map<String, Object> u, Map<String, String> p) {
        if (u == null) return needUser();
        if (str(p.get("message")).trim().isEmpty()) return err(2, "Empty message");
        st.mail(str(st.event().get("organizer_mail")), str(p.get("subject")),
                "From " + str(u.get("name")) + " " + str(u.get("last_name")) + " <" + str(u.get("mail")) + ">\n" + p.get("message"));
        return ok();
    }

    // ---------------------------------------------------------------- notifications

    private Map<String, Object> notiGet(long me) {
        long read = num(st.map("noti_read").get(String.valueOf(me)));
        List<Object> out = new ArrayList<>();
        List<Map<String, Object>> all = st.list("notifications");
        for (int k = all.size() - 1; k >= 0; k--) {
            Map<String, Object> n = all.get(k);
            Map<String, Object> r = copy(n, "id", "user", "message", "date");
            r.put("new", num(n.get("id")) > read ? 1 : 0);
            out.add(r);
        }
        return list(out);
    }

    private Map<String, Object> notiReaded(long me, Map<String, String> p) {
        if (me == 0) return needUser();
        st.map("noti_read").put(String.valueOf(me), num(p.get("last_notification")));
        return ok();
    }

    private Map<String, Object> notiCreate(long me, Map<String, String> p) {
        Map<String, Object> a = st.attendee(me);
        if (a == null || num(a.get("is_organizer")) == 0) return err(2, "Only organisers can send notifications", "");
        String message = str(p.get("message"));
        if (message.trim().isEmpty()) return err(3, "Empty message", "");
        Map<String, Object> n = obj("id", st.nextId(), "user", me, "message", message, "date", now());
        st.list("notifications").add(n);
        Map<String, Object> r = ok();
        r.put("result", n);
        return r;
    }

    // ---------------------------------------------------------------- boards

    private boolean allowed(Map<String, Object> b, long me) {
        if (num(b.get("private")) == 0) return true;
        if (containsNum((List) b.get("users"), me)) return true;
        Map<String, Object> a = st.attendee(me);
        return a != null && containsNum((List) b.get("roles"), num(a.get("role")));
    }

    private long boardRead(long me, long board) {
        Map<String, Object> mine = (Map) st.map("board_read").get(String.valueOf(me));
        return mine == null ? 0 : num(mine.get(String.valueOf(board)));
    }

    private Map<String, Object> boardList(long me) {
        List<Object> out = new ArrayList<>();
        int order = 0;
        for (Map<String, Object> b : st.list("boards")) {
            if (!allowed(b, me)) continue;
            long id = num(b.get("id"));
            long read = boardRead(me, id);
            int total = 0, news = 0;
            for (Map<String, Object> m : st.list("board_messages")) {
                if (num(m.get("board")) != id) continue;
                total++;
                if (num(m.get("id")) > read && num(m.get("user")) != me) news++;
            }
            List users = (List) b.get("users");
            Map<String, Object> r = copy(b, "id", "name", "color", "private", "desc", "icon", "image");
            r.put("readed", news == 0 ? 1 : 0);
            r.put("users", users);
            r.put("userimage1", users.size() > 0 ? str(st.userImg(num(users.get(0)))) : "");
            r.put("userimage2", users.size() > 1 ? str(st.userImg(num(users.get(1)))) : "");
            r.put("n_messages", total);
            r.put("n_users", users.size());
            r.put("n_news", news);
            r.put("order", ++order);
            r.put("chat_images", b.get("chat_images"));
            r.put("disabled", b.get("disabled"));
            r.put("inscribed", containsNum(users, me) ? 1 : 0);
            out.add(r);
        }
        return list(out);
    }

    private Map<String, Object> boardMsgView(Map<String, Object> m, long me, long read) {
        List likes = (List) m.get("likes");
        return obj("id", m.get("id"), "user", m.get("user"), "message", m.get("message"), "date", m.get("date"),
                "readed", num(m.get("id")) <= read || num(m.get("user")) == me ? 1 : 0, "reply_of", m.get("reply_of"),
                "times_liked", likes.size(), "liked", containsNum(likes, me) ? 1 : 0, "type", m.get("type"), "file", m.get("file"));
    }

    private Map<String, Object> boardMessages(long me, Map<String, String> p, boolean onlyNew) {
        Map<String, Object> b = st.byId("boards", num(p.get("board")));
        if (b == null) return err(2, "Unknown board");
        if (!allowed(b, me)) return err(3, "You cannot see this board");
        long id = num(b.get("id"));
        long read = boardRead(me, id);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : st.list("board_messages")) {
            if (num(m.get("board")) != id) continue;
            if (onlyNew && (num(m.get("id")) <= read || num(m.get("user")) == me)) continue;
            out.add(boardMsgView(m, me, read));
        }
        return list(out);
    }

    private Map<String, Object> boardReaded(long me, Map<String, String> p) {
        if (me == 0) return needUser();
        long id = num(p.get("board"));
        long max = 0;
        for (Map<String, Object> m : st.list("board_messages")) if (num(m.get("board")) == id) max = Math.max(max, num(m.get("id")));
        Map<String, Object> mine = (Map) st.map("board_read").computeIfAbsent(String.valueOf(me), k -> new LinkedHashMap<>());
        mine.put(String.valueOf(id), max);
        return ok();
    }

    private Map<String, Object> boardAdd(long me, Map<String, String> p) {
        if (me == 0 || st.attendee(me) == null) return needUser();
        Map<String, Object> b = st.byId("boards", num(p.get("board")));
        if (b == null) return err(2, "Unknown board");
        if (!allowed(b, me) || num(b.get("disabled")) == 1) return err(3, "You cannot write in this board");
        int type = (int) num(p.get("type"));
        String file = "";
        if (type == 1) {
            if (num(b.get("chat_images")) == 0) return err(4, "Images are not allowed in this board");
            file = st.storeUpload(p.get("file"), "jpg");
        } else if (str(p.get("message")).trim().isEmpty()) {
            return err(4, "Empty message");
        }
        Map<String, Object> m = obj("id", st.nextId(), "board", num(b.get("id")), "user", me, "message", str(p.get("message")),
                "date", now(), "reply_of", num(p.get("reply_of")), "type", type, "file", file, "likes", new ArrayList<>());
        st.list("board_messages").add(m);
        Map<String, Object> r = ok();
        r.put("result", boardMsgView(m, me, 0));
        return r;
    }

    private Map<String, Object> boardLike(long me, Map<String, String> p, boolean like) {
        if (me == 0) return needUser();
        Map<String, Object> m = st.byId("board_messages", num(p.get("message_id")));
        if (m == null) return err(2, "Unknown message");
        List<Object> likes = (List) m.get("likes");
        likes.removeIf(x -> num(x) == me);
        if (like) likes.add(me);
        return ok();
    }

    private Map<String, Object> boardInscribed(long me, Map<String, String> p) {
        if (me == 0) return needUser();
        Map<String, Object> b = st.byId("boards", num(p.get("board")));
        if (b == null) return err(2, "Unknown board");
        if (!allowed(b, me)) return err(3, "This board is private");
        List<Object> users = (List) b.get("users");
        if (!containsNum(users, me)) users.add(me);
        return ok();
    }

    private Map<String, Object> boardAllowed(Map<String, String> p) {
        Map<String, Object> b = st.byId("boards", num(p.get("board")));
        if (b == null) return err(2, "Unknown board");
        return result(obj("users", b.get("users"), "roles", b.get("roles")));
    }

    // ---------------------------------------------------------------- meetings

    private Map<String, Object> meetingSettings() {
        Map<String, Object> m = ok();
        m.put("time_reservation", st.map("meeting_settings").get("time_reservation"));
        return m;
    }

    private boolean slotBusy(long slot, long user) {
        for (Map<String, Object> m : st.list("slot_meetings")) {
            if (num(m.get("slot")) != slot || num(m.get("status")) == 2) continue;
            if (num(m.get("user_set")) == user || num(m.get("user_get")) == user) return true;
        }
        return false;
    }

    private Map<String, Object> slotsAvailable(long me, Map<String, String> p) {
        long other = num(p.get("user"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : st.list("meeting_slots")) {
            long id = num(s.get("id"));
            if (!slotBusy(id, me) && !slotBusy(id, other)) out.add(s);
        }
        return list(out);
    }

    private int requests(long user) {
        int n = 0;
        for (Map<String, Object> m : st.list("slot_meetings"))
            if (num(m.get("user_set")) == user && num(m.get("status")) != 2) n++;
        return n;
    }

    private Map<String, Object> slotsRequest(long me, Map<String, String> p) {
        if (me == 0) return needUser();
        long other = num(p.get("user"));
        long slot = num(p.get("slot"));
        if (st.attendee(other) == null || st.byId("meeting_slots", slot) == null) return err(1, "Unknown attendee or slot");
        if (slotBusy(slot, me) || slotBusy(slot, other)) return err(2, "There is already a meeting in this slot");
        long max = num(st.map("meeting_settings").get("max_requests"));
        if (requests(me) >= max) return err(3, "You have no requests left");
        if (requests(other) >= max) return err(4, "This attendee has no meeting slots left");
        st.list("slot_meetings").add(obj("id", st.nextId(), "slot", slot, "user_set", me, "user_get", other,
                "comment", str(p.get("comment")), "status", 0));
        return ok();
    }

    private Map<String, Object> slotsSet(long me, Map<String, String> p) {
        if (me == 0) return needUser();
        Map<String, Object> m = st.byId("slot_meetings", num(p.get("meeting")));
        if (m == null) return err(2, "Unknown meeting");
        if (num(m.get("user_set")) != me && num(m.get("user_get")) != me) return err(3, "Not your meeting");
        long status = num(p.get("status"));
        if (status == 1 && num(m.get("user_get")) != me) return err(3, "Only the invited attendee can accept");
        m.put("status", status);
        return ok();
    }

    private Map<String, Object> meetingRequest(long me, Map<String, String> p) {
        if (me == 0) return needUser();
        long other = num(p.get("user"));
        if (other == me || st.attendee(other) == null) return err(1, "Unknown attendee");
        for (Map<String, Object> m : st.list("meetings")) {
            if (num(m.get("status")) == 2) continue;
            long a = num(m.get("user_set")), b = num(m.get("user_get"));
            if ((a == me && b == other) || (a == other && b == me)) return err(2, "You already have a meeting with this attendee");
        }
        if (str(p.get("date")).isEmpty() || str(p.get("time_start")).isEmpty()) return err(3, "Choose a date and a time");
        st.list("meetings").add(obj("id", st.nextId(), "user_set", me, "user_get", other, "date", str(p.get("date")),
                "time_start", str(p.get("time_start")), "time_end", str(p.get("time_end")), "location", str(p.get("location")),
                "comment", str(p.get("comment")), "status", 0));
        return ok();
    }

    private Map<String, Object> mmSessions() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : st.list("mm_sessions")) {
            Map<String, Object> r = copy(s, "id", "name", "date", "time_start", "time_end", "duration");
            r.put("closed", num(s.get("closed")));
            List<Object> users = new ArrayList<>();
            for (Map<String, Object> a : st.list("attendees"))
                if (num(a.get("status")) == 3 && num(a.get("networking")) != 2) users.add(a.get("id"));
            r.put("users", users);
            out.add(r);
        }
        return list(out);
    }

    private Map<String, Object> mmMeetings(long me) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : st.list("mm_meetings")) {
            long set = num(m.get("user_set")), get = num(m.get("user_get"));
            if (set != me && get != me) continue;
            Map<String, Object> r = obj("id", m.get("id"), "user", set == me ? get : set, "sender", set == me ? "me" : "he",
                    "date", m.get("date"), "time_start", m.get("time_start"), "time_end", m.get("time_end"),
                    "table", str(m.get("table")), "comment", m.get("comment"), "status", m.get("status"), "session", m.get("session"));
            out.add(r);
        }
        return list(out);
    }

    private Map<String, Object> mmSet(long me, Map<String, String> p) {
        if (me == 0) return needUser();
        Map<String, Object> m = st.byId("mm_meetings", num(p.get("meeting")));
        if (m == null) return err(2, "Unknown meeting");
        long status = num(p.get("status"));
        if (num(m.get("user_get")) != me && !(status == 2 && num(m.get("user_set")) == me)) return err(3, "Not your meeting");
        m.put("status", status);
        return ok();
    }

    private Map<String, Object> mmConfig() {
        Map<String, Object> c = st.map("mm_config");
        Map<String, Object> m = ok();
        for (String k : new String[]{"show_manage", "show_requests", "show_agenda", "show_help", "instructions"}) m.put(k, c.get(k));
        return m;
    }

    private static int minutes(String hhmmss) {
        String[] t = hhmmss.split(":");
        return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
    }

    private static String hhmm(int min) {
        return String.format("%02d:%02d:00", min / 60, min % 60);
    }

    private boolean mmBusy(long session, long user, String start) {
        for (Map<String, Object> m : st.list("mm_meetings")) {
            if (num(m.get("session")) != session || num(m.get("status")) == 2) continue;
            if ((num(m.get("user_set")) == user || num(m.get("user_get")) == user) && str(m.get("time_start")).equals(start)) return true;
        }
        return false;
    }

    private Map<String, Object> mmSlotsUser(long me, Map<String, String> p) {
        Map<String, Object> s = st.byId("mm_sessions", num(p.get("session")));
        if (s == null) return err(2, "Unknown session");
        long other = num(p.get("user"));
        int d = (int) num(s.get("duration"));
        List<Object> out = new ArrayList<>();
        for (int t = minutes(str(s.get("time_start"))); t + d <= minutes(str(s.get("time_end"))); t += d) {
            String start = hhmm(t);
            if (!mmBusy(num(s.get("id")), me, start) && !mmBusy(num(s.get("id")), other, start))
                out.add(obj("date", s.get("date"), "time_start", start, "time_end", hhmm(t + d)));
        }
        return list(out);
    }

    private Map<String, Object> mmRequest(long me, Map<String, String> p) {
        if (me == 0) return needUser();
        long session = num(p.get("session"));
        long other = num(p.get("user"));
        if (st.byId("mm_sessions", session) == null || st.attendee(other) == null) return err(2, "Unknown session or attendee");
        String start = str(p.get("time_start"));
        if (start.length() == 5) start += ":00";
        for (Map<String, Object> m : st.list("mm_meetings")) {
            if (num(m.get("session")) == session && num(m.get("status")) != 2
                    && ((num(m.get("user_set")) == me && num(m.get("user_get")) == other) || (num(m.get("user_set")) == other && num(m.get("user_get")) == me)))
                return err(4, "You already have a meeting with this attendee");
        }
        if (mmBusy(session, me, start) || mmBusy(session, other, start)) return err(5, "This time is already taken");
        long max = num(st.map("mm_config").get("max_per_session"));
        if (mmCount(session, me) >= max) return err(6, "You reached the maximum of meetings");
        if (mmCount(session, other) >= max) return err(7, "This attendee reached the maximum of meetings");
        String end = str(p.get("time_end"));
        if (end.length() == 5) end += ":00";
        st.list("mm_meetings").add(obj("id", st.nextId(), "session", session, "user_set", me, "user_get", other,
                "date", str(p.get("date")), "time_start", start, "time_end", end, "comment", str(p.get("comment")), "status", 0));
        return ok();
    }

    private int mmCount(long session, long user) {
        int n = 0;
        for (Map<String, Object> m : st.list("mm_meetings"))
            if (num(m.get("session")) == session && num(m.get("status")) != 2
                    && (num(m.get("user_set")) == user || num(m.get("user_get")) == user)) n++;
        return n;
    }

    // ---------------------------------------------------------------- leads

    private List<Object> leadsOf(long me) {
        return (List) st.map("leads").computeIfAbsent(String.valueOf(me), k -> new ArrayList<>());
    }

    private Map<String, Object> leadView(long id) {
        Map<String, Object> u = st.user(id);
        return obj("id", id, "name", u.get("name"), "last_name", u.get("last_name"), "position", u.get("position"),
                "company", u.get("company"), "image", u.get("img"));
    }

    private Map<String, Object> leadGet(long me) {
        List<Object> out = new ArrayList<>();
        for (Object o : leadsOf(me)) out.add(leadView(num(((Map) o).get("user"))));
        return list(out);
    }

    private Map<String, Object> leadAdd(long me, Map<String, String> p) {
        Map<String, Object> a = st.attendee(me);
        if (a == null) return needUser();
        if (num(a.get("perms_lead_scanner")) == 0) return err(5, "You cannot scan leads");
        String code = str(p.get("lead")).trim();
        if (code.isEmpty()) return err(3, "Empty code");
        Map<String, Object> lead = null;
        for (Map<String, Object> x : st.list("attendees")) if (code.equals(x.get("qr"))) lead = x;
        if (lead == null) return err(4, "Badge not found");
        long id = num(lead.get("id"));
        for (Object o : leadsOf(me)) if (num(((Map) o).get("user")) == id) return err(6, "This badge is already in your leads");
        leadsOf(me).add(obj("user", id, "date", now()));
        Map<String, Object> r = ok();
        r.put("result", leadView(id));
        return r;
    }

    private Map<String, Object> leadExport(Map<String, Object> u) {
        if (u == null) return needUser();
        StringBuilder csv = new StringBuilder("name;last_name;company;position;mail\n");
        for (Object o : leadsOf(num(u.get("id")))) {
            Map<String, Object> l = st.user(num(((Map) o).get("user")));
            csv.append(l.get("name")).append(';').append(l.get("last_name")).append(';').append(l.get("company")).append(';')
                    .append(l.get("position")).append(';').append(l.get("mail")).append('\n');
        }
        st.mail(str(u.get("mail")), "Your leads", csv.toString());
        return ok();
    }

    private Map<String, Object> accessAdd(long me, Map<String, String> p) {
        Map<String, Object> a = st.attendee(me);
        if (a == null || num(a.get("is_organizer")) == 0) return err(5, "Only organisers can check attendees in");
        String code = str(p.get("code")).trim();
        for (Map<String, Object> x : st.list("attendees")) {
            if (!code.equals(x.get("qr"))) continue;
            if (num(x.get("status")) != 3) return err(4, "This attendee is not admitted");
            for (Map<String, Object> e : st.list("access"))
                if (num(e.get("user")) == num(x.get("id"))) return err(3, "This attendee is already registered");
            Map<String, Object> entry = obj("user", x.get("id"), "date", now());
            st.list("access").add(entry);
            Map<String, Object> r = ok();
            r.put("result", entry);
            return r;
        }
        return err(2, "Badge not found");
    }

    // ---------------------------------------------------------------- surveys

    private Map<String, Object> answerOf(long survey, long me) {
        for (Map<String, Object> a : st.list("survey_answers"))
            if (num(a.get("survey")) == survey && num(a.get("user")) == me) return a;
        return null;
    }

    private Map<String, Object> surveyGetEvent(long me) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : st.list("surveys")) {
            Map<String, Object> r = copy(s, "id", "name", "description", "closed");
            r.put("done", answerOf(num(s.get("id")), me) != null ? 1 : 0);
            out.add(r);
        }
        return list(out);
    }

    private Map<String, Object> surveyQuestions(Map<String, String> p) {
        Map<String, Object> s = st.byId("surveys", num(p.get("survey")));
        if (s == null) return err(2, "Unknown survey");
        return result(copy(s, "id", "name", "description", "questions"));
    }

    Map<String, Object> saveSurvey(long me, long survey, List<Object> answers) {
        Map<String, Object> s = st.byId("surveys", survey);
        if (s == null) return err(2, "Unknown survey");
        if (num(s.get("closed")) == 1) return err(3, "The survey is closed");
        if (answerOf(survey, me) != null) return err(4, "You have already answered this survey");
        List<Object> clean = new ArrayList<>();
        for (Object o : answers) {
            Map<String, Object> a = (Map) o;
            if (num(a.get("question")) == 0) continue;
            clean.add(a);
        }
        for (Object q : (List) s.get("questions")) {
            Map<String, Object> qm = (Map) q;
            if (num(qm.get("required")) != 1) continue;
            boolean found = false;
            for (Object o : clean) {
                Map<String, Object> a = (Map) o;
                if (num(a.get("question")) == num(qm.get("id"))
                        && (!str(a.get("answer_text")).isEmpty() || num(a.get("answer_rate")) > 0 || num(a.get("answer_option")) > 0))
                    found = true;
            }
            if (!found) return err(5, "Please answer every required question");
        }
        st.list("survey_answers").add(obj("survey", survey, "user", me, "answers", clean));
        return ok();
    }

    private Map<String, Object> surveyAnswer(long me, Map<String, String> p) {
        if (me == 0) return needUser();
        List<Object> answers;
        try {
            answers = (List) Json.parse(str(p.get("answers")));
        } catch (RuntimeException e) {
            return err(6, "Invalid answers");
        }
        return saveSurvey(me, num(p.get("survey")), answers);
    }

    // ---------------------------------------------------------------- polls, Q&A

    Map<String, Object> pollView(Map<String, Object> poll, long me) {
        Map<String, Object> votes = (Map) poll.get("votes");
        List<Object> answers = new ArrayList<>();
        for (Object o : (List) poll.get("answers")) {
            Map<String, Object> a = (Map) o;
            int n = 0;
            for (Object v : votes.values()) if (num(v) == num(a.get("id"))) n++;
            answers.add(obj("id", a.get("id"), "answer", a.get("answer"), "votes", n));
        }
        Map<String, Object> r = copy(poll, "id", "question", "screen", "results", "closed", "state", "play");
        r.put("total_votes", votes.size());
        r.put("my_vote", num(votes.get(String.valueOf(me))));
        r.put("one_vote", poll.get("one_vote"));
        r.put("answers", answers);
        return r;
    }

    private Map<String, Object> pollList(long me) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> poll : st.list("polls")) out.add(pollView(poll, me));
        return list(out);
    }

    Map<String, Object> vote(long me, long pollId, long answer) {
        if (me == 0) return needUser();
        Map<String, Object> poll = st.byId("polls", pollId);
        if (poll == null) return err(2, "Unknown poll");
        if (num(poll.get("closed")) == 1) return err(3, "The poll is closed");
        boolean valid = false;
        for (Object o : (List) poll.get("answers")) if (num(((Map) o).get("id")) == answer) valid = true;
        if (!valid) return err(4, "Unknown answer");
        Map<String, Object> votes = (Map) poll.get("votes");
        if (num(poll.get("one_vote")) == 1 && votes.containsKey(String.valueOf(me))) return err(5, "You have already voted");
        votes.put(String.valueOf(me), answer);
        return ok();
    }

    Map<String, Object> qaView(Map<String, Object> q, long me) {
        List likes = (List) q.get("likes");
        Map<String, Object> r = copy(q, "id", "name", "question", "user", "state", "play", "date_created", "date_accepted");
        r.put("my_like", containsNum(likes, me) ? 1 : 0);
        r.put("likes", likes.size());
        r.put("screen", q.get("screen"));
        r.put("anonymous", q.get("anonymous"));
        return r;
    }

    private Map<String, Object> qaList(long me) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> q : st.list("qa")) if (num(q.get("state")) == 1 || num(q.get("user")) == me) out.add(qaView(q, me));
        return list(out);
    }

    Map<String, Object> qaAdd(Map<String, Object> u, Map<String, String> p) {
        if (u == null) return needUser();
        String question = str(p.get("question")).trim();
        if (question.isEmpty()) return err(2, "Empty question");
        boolean anonymous = num(p.get("anonymous")) == 1;
        String name = anonymous ? "anonymous" : str(p.get("name"));
        if (name.isEmpty()) name = (str(u.get("name")) + " " + str(u.get("last_name"))).trim();
        st.list("qa").add(obj("id", st.nextId(), "user", num(u.get("id")), "name", name, "question", question, "state", 0,
                "play", 0, "date_created", now(), "date_accepted", "", "screen", num(p.get("screen")),
                "anonymous", anonymous ? 1 : 0, "likes", new ArrayList<>()));
        return ok();
    }

    private Map<String, Object> qaLike(long me, Map<String, String> p, boolean like) {
        if (me == 0) return needUser();
        Map<String, Object> q = st.byId("qa", num(p.get("qa")));
        if (q == null) return err(2, "Unknown question");
        List<Object> likes = (List) q.get("likes");
        boolean had = containsNum(likes, me);
        if (like == had) return err(3, like ? "Already liked" : "Not liked");
        likes.removeIf(x -> num(x) == me);
        if (like) likes.add(me);
        return ok();
    }

    // ---------------------------------------------------------------- quiz, gamification, QR game

    private Map<String, Object> quizAnswerOf(long quiz, long me) {
        for (Map<String, Object> a : st.list("quiz_answers"))
            if (num(a.get("quiz")) == quiz && num(a.get("user")) == me) return a;
        return null;
    }

    private Map<String, Object> quizGetEvent(long me) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> q : st.list("quizzes")) {
            Map<String, Object> mine = quizAnswerOf(num(q.get("id")), me);
            Map<String, Object> chosen = mine == null ? new LinkedHashMap<>() : (Map) mine.get("answers");
            Map<String, Object> r = copy(q, "id", "title", "limit_time");
            r.put("maked", mine != null ? 1 : 0);
            r.put("launch_time", q.get("launch_time"));
            r.put("desc", q.get("desc"));
            r.put("closed", q.get("closed"));
            r.put("show_answers", q.get("show_answers"));
            List<Object> questions = new ArrayList<>();
            for (Object o : (List) q.get("questions")) {
                Map<String, Object> qq = (Map) o;
                long pick = num(chosen.get(str(qq.get("id"))));
                List<Object> answers = new ArrayList<>();
                for (Object ao : (List) qq.get("answers")) {
                    Map<String, Object> a = (Map) ao;
                    answers.add(obj("id", a.get("id"), "answer", a.get("answer"), "correct", a.get("correct"),
                            "my", num(a.get("id")) == pick ? 1 : 0));
                }
                questions.add(obj("id", qq.get("id"), "type", qq.get("type"), "question", qq.get("question"), "answers", answers));
            }
            r.put("questions", questions);
            out.add(r);
        }
        return list(out);
    }

    private Map<String, Object> quizAnswer(long me, Map<String, String> p) {
        if (me == 0) return needUser();
        Map<String, Object> q = st.byId("quizzes", num(p.get("quiz")));
        if (q == null) return err(2, "Unknown quiz");
        if (num(q.get("closed")) == 1) return err(3, "The quiz is closed");
        if (quizAnswerOf(num(q.get("id")), me) != null) return err(4, "You have already answered this quiz");
        Map<String, Object> chosen = new LinkedHashMap<>();
        try {
            for (Object o : (List) Json.parse(str(p.get("answers_list")))) {
                Map<String, Object> a = (Map) o;
                chosen.put(str(num(a.get("question"))), num(a.get("answer")));
            }
        } catch (RuntimeException e) {
            // answers_list missing: keep the client's count below
        }
        long correct = num(p.get("correct"));
        if (!chosen.isEmpty()) {
            correct = 0;
            for (Object o : (List) q.get("questions")) {
                Map<String, Object> qq = (Map) o;
                long pick = num(chosen.get(str(qq.get("id"))));
                for (Object ao : (List) qq.get("answers")) {
                    Map<String, Object> a = (Map) ao;
                    if (num(a.get("id")) == pick && num(a.get("correct")) == 1) correct++;
                }
            }
        }
        st.list("quiz_answers").add(obj("quiz", num(q.get("id")), "user", me, "time", num(p.get("time")), "correct", correct, "answers", chosen));
        return ok();
    }

    private Map<String, Object> quizLeaderboard(Map<String, String> p) {
        long quiz = num(p.get("quiz"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> a : st.list("quiz_answers"))
            if (num(a.get("quiz")) == quiz) rows.add(obj("user", a.get("user"), "correct", a.get("correct"), "time", a.get("time")));
        rows.sort((x, y) -> num(x.get("correct")) != num(y.get("correct"))
                ? Long.compare(num(y.get("correct")), num(x.get("correct"))) : Long.compare(num(x.get("time")), num(y.get("time"))));
        return list(rows);
    }

    private boolean taskDone(long module, long source, long me) {
        if (module == 1) return st.idSet("qr_scans", me).contains(source);
        if (module == 2) return quizAnswerOf(source, me) != null;
        if (module == 3) return answerOf(source, me) != null;
        return false;
    }

    private Map<String, Object> gamificationGet(long me) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> g : st.list("gamification")) {
            long module = num(g.get("module"));
            List<Object> tasks = new ArrayList<>();
            for (Object o : (List) g.get("tasks")) {
                Map<String, Object> t = (Map) o;
                boolean done = taskDone(module, num(t.get("source")), me);
                tasks.add(obj("id", t.get("id"), "source", t.get("source"), "title", t.get("title"), "points", t.get("points"),
                        "points_user", done ? num(t.get("points")) : 0, "done", done ? 1 : 0));
            }
            Map<String, Object> r = copy(g, "id", "title", "desc", "module");
            r.put("tasks", tasks);
            out.add(r);
        }
        return list(out);
    }

    private Map<String, Object> gamificationRanking() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> a : st.list("attendees")) {
            if (num(a.get("status")) != 3) continue;
            long id = num(a.get("id"));
            long points = 0;
            for (Map<String, Object> g : st.list("gamification"))
                for (Object o : (List) g.get("tasks")) {
                    Map<String, Object> t = (Map) o;
                    if (taskDone(num(g.get("module")), num(t.get("source")), id)) points += num(t.get("points"));
                }
            if (points > 0) rows.add(obj("user", id, "points", points));
        }
        rows.sort((x, y) -> Long.compare(num(y.get("points")), num(x.get("points"))));
        return list(rows);
    }

    private Map<String, Object> qrList(long me) {
        Set<Long> scans = st.idSet("qr_scans", me);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> q : st.list("qr_objects")) {
            Map<String, Object> r = copy(q, "id", "name");
            r.put("scan", scans.contains(num(q.get("id"))) ? 1 : 0);
            r.put("code", q.get("code"));
            r.put("url", q.get("url"));
            out.add(r);
        }
        return list(out);
    }

    private Map<String, Object> qrScan(long me, Map<String, String> p) {
        if (me == 0) return needUser();
        String code = str(p.get("object")).trim();
        for (Map<String, Object> q : st.list("qr_objects")) {
            if (!code.equals(q.get("code"))) continue;
            Set<Long> scans = st.idSet("qr_scans", me);
            if (!scans.add(num(q.get("id")))) return err(3, "You have already scanned this code");
            st.saveIdSet("qr_scans", me, scans);
            Map<String, Object> r = ok();
            r.put("result", copy(q, "id", "name", "url"));
            return r;
        }
        return err(2, "This code is not part of the game");
    }

    private Map<String, Object> qrCompleteds() {
        int all = st.list("qr_objects").size();
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Object> e : st.map("qr_scans").entrySet())
            if (((List) e.getValue()).size() >= all) out.add(obj("uid", num(e.getKey())));
        return list(out);
    }

    // ---------------------------------------------------------------- emotion meter

    private Map<String, Object> chartGet(long me, Map<String, String> p) {
        Map<String, Object> c = st.byId("charts", num(p.get("chart")));
        if (c == null) return err(2, "Unknown chart");
        List<Object> datasets = new ArrayList<>();
        for (Object o : (List) c.get("datasets")) {
            Map<String, Object> d = (Map) o;
            List<Object> points = new ArrayList<>();
            Map<String, Object> mine = null;
            for (Object po : (List) d.get("points")) {
                Map<String, Object> pt = (Map) po;
                points.add(obj("x", pt.get("x"), "y", pt.get("y")));
                if (num(pt.get("user")) == me) mine = obj("x", pt.get("x"), "y", pt.get("y"));
            }
            Map<String, Object> r = copy(d, "id", "name", "closed", "show_values");
            r.put("points", points);
            if (mine != null) r.put("my_point", mine);
            datasets.add(r);
        }
        Map<String, Object> r = copy(c, "id", "name", "image", "image_width", "image_height");
        r.put("datasets", datasets);
        return result(r);
    }

    private Map<String, Object> chartAddPoint(long me, Map<String, String> p) {
        if (me == 0) return needUser();
        Map<String, Object> c = st.byId("charts", num(p.get("chart")));
        if (c == null) return err(2, "Unknown chart");
        for (Object o : (List) c.get("datasets")) {
            Map<String, Object> d = (Map) o;
            if (num(d.get("id")) != num(p.get("dataset"))) continue;
            if (num(d.get("closed")) == 1) return err(3, "This data set is closed");
            List<Object> points = (List) d.get("points");
            points.removeIf(x -> num(((Map) x).get("user")) == me);
            points.add(obj("user", me, "x", num(p.get("x")), "y", num(p.get("y"))));
            return ok();
        }
        return err(2, "Unknown data set");
    }

    static byte[] decodeBase64(String b64) {
        return Base64.getMimeDecoder().decode(b64.replace("\\n", "").trim());
    }

    static Set<Long> ids(Object list) {
        Set<Long> s = new LinkedHashSet<>();
        if (list instanceof List) for (Object o : (List) list) s.add(num(o));
        return s;
    }
}
