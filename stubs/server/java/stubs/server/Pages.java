package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * The non-API answers: the web pages the app embeds (bp.php, survey.php, polls.php, qa.php) in
 * their plainest working form, built from the state, plus the images, documents, uploaded files,
 * terms pages and the LinkedIn profile calls.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
final class Pages {

    private final State st;
    private final Api api;

    Pages(State st, Api api) {
        this.st = st;
        this.api = api;
    }

    static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Answer html(String title, String body) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                    + "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
            return new Answer(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }

        static Answer json(int status, Object o) {
            return new Answer(status, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
        }

        static Answer notFound() {
            return new Answer(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    static String esc(Object o) {
        return Api.str(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Decodes a Base64 id as the app sends it (Base64.DEFAULT, maybe URL-encoded, trailing newline). */
    static long b64id(String v) {
        if (v == null) return 0;
        try {
            String s = v.contains("%") ? URLDecoder.decode(v, "UTF-8") : v;
            return Api.num(new String(Base64.getMimeDecoder().decode(s.trim().replace(' ', '+')), StandardCharsets.UTF_8).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    Answer page(String path, Map<String, String> p, Map<String, String> headers) {
        if (path.endsWith("/bp.php")) return blankPage(p);
        if (path.endsWith("/survey.php")) return survey(p);
        if (path.endsWith("/polls.php")) return polls(p);
        if (path.endsWith("/qa.php")) return qa(p);
        if (path.startsWith("/forms/")) return externalSurvey(path);
        if (path.endsWith("/app_terms.php")) return Answer.html("Terms", "<h1>Terms of use</h1><p>Use of the " + esc(st.event().get("title")) + " app is subject to the event's rules of conduct.</p>");
        if (path.endsWith("/app_privacy.php")) return Answer.html("Privacy", "<h1>Privacy policy</h1><p>Your profile is shown to other attendees of the events you join. Write to " + esc(st.event().get("organizer_mail")) + " to have it removed.</p>");
        if (path.startsWith("/img/")) return new Answer(200, "image/png", png(path));
        if (path.startsWith("/uploads/")) {
            byte[] b = st.uploads.get(path.substring("/uploads/".length()));
            return b == null ? Answer.notFound() : new Answer(200, "image/jpeg", b);
        }
        if (path.startsWith("/docs/")) return new Answer(200, "application/pdf", pdf(path.substring(6)));
        return Answer.notFound();
    }

    /** An external survey's form (meetmap_get_surveys gives its uri), found by the uri's path. */
    private Answer externalSurvey(String path) {
        for (Map<String, Object> s : st.list("external_surveys")) {
            if (Api.str(s.get("uri")).endsWith(path)) {
                return Answer.html(Api.str(s.get("name")), "<h1>" + esc(s.get("name")) + "</h1><p>" + esc(s.get("description")) + "</p>");
            }
        }
        return Answer.notFound();
    }

    private Answer blankPage(Map<String, String> p) {
        Map<String, Object> bp = st.byId("blank_pages", b64id(p.get("b")));
        if (bp == null) return Answer.html("Not found", "<p>This page does not exist.</p>");
        return Answer.html(Api.str(bp.get("title")), Api.str(bp.get("content")));
    }

    private Answer survey(Map<String, String> p) {
        long id = Api.num(p.get("s"));
        Map<String, Object> u = st.userByToken(p.get("t"));
        Map<String, Object> s = st.byId("surveys", id);
        if (s == null) return Answer.html("Survey", "<p>This survey does not exist.</p>");
        if (u == null) return Answer.html("Survey", "<p>Please sign in to answer.</p>");
        long me = Api.num(u.get("id"));
        StringBuilder b = new StringBuilder("<h1>" + esc(s.get("name")) + "</h1><p>" + esc(s.get("description")) + "</p>");
        if (p.containsKey("send")) {
            List<Object> answers = new java.util.ArrayList<>();
            for (Object o : (List) s.get("questions")) {
                Map<String, Object> q = (Map) o;
                String v = Api.str(p.get("q" + q.get("id")));
                long type = Api.num(q.get("type"));
                answers.add(Api.obj("question", q.get("id"), type == 0 ? "answer_text" : type == 1 ? "answer_rate" : "answer_option",
                        type == 0 ? v : Api.num(v), "answer_image", ""));
            }
            Map<String, Object> r = api.saveSurvey(me, id, answers);
            if (Api.num(r.get("error")) == 0) return Answer.html("Survey", b + "<p id=\"done\">Thank you, your answers were saved.</p>");
            b.append("<p class=\"error\">").append(esc(r.get("error_name"))).append("</p>");
        }
        for (Map<String, Object> a : st.list("survey_answers"))
            if (Api.num(a.get("survey")) == id && Api.num(a.get("user")) == me)
                return Answer.html("Survey", b + "<p id=\"done\">You have already answered this survey.</p>");
        if (Api.num(s.get("closed")) == 1) return Answer.html("Survey", b + "<p>This survey is closed.</p>");
        b.append("<form method=\"post\" action=\"survey.php\"><input type=\"hidden\" name=\"s\" value=\"").append(id)
                .append("\"><input type=\"hidden\" name=\"t\" value=\"").append(esc(p.get("t")))
                .append("\"><input type=\"hidden\" name=\"e\" value=\"").append(esc(p.get("e"))).append("\">");
        for (Object o : (List) s.get("questions")) {
            Map<String, Object> q = (Map) o;
            String name = "q" + q.get("id");
            b.append("<p><label>").append(esc(q.get("question"))).append(Api.num(q.get("required")) == 1 ? " *" : "").append("</label><br>");
            long type = Api.num(q.get("type"));
            if (type == 0) {
                b.append("<textarea name=\"").append(name).append("\"></textarea>");
            } else if (type == 1) {
                for (int k = 1; k <= Api.num(q.get("stars")); k++)
                    b.append("<label><input type=\"radio\" name=\"").append(name).append("\" value=\"").append(k).append("\">").append(k).append("</label> ");
            } else {
                for (Object oo : (List) q.get("options")) {
                    Map<String, Object> opt = (Map) oo;
                    b.append("<label><input type=\"radio\" name=\"").append(name).append("\" value=\"").append(opt.get("id")).append("\">")
                            .append(esc(opt.get("text"))).append("</label><br>");
                }
            }
            b.append("</p>");
        }
        b.append("<button type=\"submit\" name=\"send\" value=\"1\">Send</button></form>");
        return Answer.html("Survey", b.toString());
    }

    private String hidden(Map<String, String> p) {
        return "<input type=\"hidden\" name=\"t\" value=\"" + esc(p.get("t")) + "\"><input type=\"hidden\" name=\"p\" value=\"" + esc(p.get("p")) + "\">";
    }

    private Answer polls(Map<String, String> p) {
        Map<String, Object> u = st.userByToken(p.get("t"));
        if (u == null) return Answer.html("Polls", "<p>Please sign in to vote.</p>");
        long me = Api.num(u.get("id"));
        StringBuilder b = new StringBuilder("<h1>Live polls</h1>");
        if (p.containsKey("poll")) {
            Map<String, Object> r = api.vote(me, Api.num(p.get("poll")), Api.num(p.get("answer")));
            b.append("<p class=\"").append(Api.num(r.get("error")) == 0 ? "ok\">Thank you for voting." : "error\">" + esc(r.get("error_name"))).append("</p>");
        }
        for (Map<String, Object> poll : st.list("polls")) {
            if (Api.num(poll.get("state")) != 1 && Api.num(poll.get("closed")) == 0) continue;
            Map<String, Object> v = api.pollView(poll, me);
            b.append("<div><h2>").append(esc(v.get("question"))).append("</h2>");
            boolean voted = Api.num(v.get("my_vote")) != 0;
            boolean open = Api.num(v.get("closed")) == 0;
            if (open && !(voted && Api.num(v.get("one_vote")) == 1)) {
                b.append("<form method=\"post\" action=\"polls.php\">").append(hidden(p))
                        .append("<input type=\"hidden\" name=\"poll\" value=\"").append(v.get("id")).append("\">");
                for (Object o : (List) v.get("answers")) {
                    Map<String, Object> a = (Map) o;
                    b.append("<label><input type=\"radio\" name=\"answer\" value=\"").append(a.get("id")).append("\">")
                            .append(esc(a.get("answer"))).append("</label><br>");
                }
                b.append("<button type=\"submit\">Vote</button></form>");
            }
            if (Api.num(v.get("results")) == 1 || !open) {
                b.append("<ul>");
                for (Object o : (List) v.get("answers")) {
                    Map<String, Object> a = (Map) o;
                    b.append("<li>").append(esc(a.get("answer"))).append(": ").append(a.get("votes"))
                            .append(Api.num(a.get("id")) == Api.num(v.get("my_vote")) ? " (your vote)" : "").append("</li>");
                }
                b.append("</ul>");
            }
            b.append("</div>");
        }
        return Answer.html("Polls", b.toString());
    }

    private Answer qa(Map<String, String> p) {
        Map<String, Object> u = st.userByToken(p.get("t"));
        if (u == null) return Answer.html("Q&A", "<p>Please sign in to ask.</p>");
        long me = Api.num(u.get("id"));
        StringBuilder b = new StringBuilder("<h1>Questions</h1>");
        if (p.containsKey("question")) {
            Map<String, String> q = new LinkedHashMap<>(p);
            q.put("name", "");
            Map<String, Object> r = api.qaAdd(u, q);
            b.append("<p class=\"").append(Api.num(r.get("error")) == 0 ? "ok\">Your question was sent to the moderator." : "error\">" + esc(r.get("error_name"))).append("</p>");
        }
        if (p.containsKey("like")) {
            Map<String, Object> q = st.byId("qa", Api.num(p.get("like")));
            if (q != null) {
                List<Object> likes = (List) q.get("likes");
                if (!likes.removeIf(x -> Api.num(x) == me)) likes.add(me);
            }
        }
        b.append("<form method=\"post\" action=\"qa.php\">").append(hidden(p))
                .append("<textarea name=\"question\"></textarea><br><select name=\"screen\">");
        for (Map<String, Object> s : st.list("screens"))
            b.append("<option value=\"").append(s.get("id")).append("\">").append(esc(s.get("name"))).append("</option>");
        b.append("</select> <label><input type=\"checkbox\" name=\"anonymous\" value=\"1\">Anonymous</label> <button type=\"submit\">Ask</button></form><ul>");
        for (Map<String, Object> q : st.list("qa")) {
            if (Api.num(q.get("state")) != 1 && Api.num(q.get("user")) != me) continue;
            Map<String, Object> v = api.qaView(q, me);
            b.append("<li><b>").append(esc(v.get("name"))).append("</b>: ").append(esc(v.get("question")))
                    .append(Api.num(v.get("state")) == 1 ? "" : " (waiting for the moderator)")
                    .append(" <form method=\"post\" action=\"qa.php\" style=\"display:inline\">").append(hidden(p))
                    .append("<button name=\"like\" value=\"").append(v.get("id")).append("\">")
                    .append(Api.num(v.get("my_like")) == 1 ? "Unlike" : "Like").append(" (").append(v.get("likes")).append(")</button></form></li>");
        }
        b.append("</ul>");
        return Answer.html("Q&A", b.toString());
    }

    // ---- LinkedIn profile calls (v2 REST and the v1 people call)

    Answer linkedin(String path, String query, Map<String, String> headers) {
        String auth = Api.str(headers.get("authorization"));
        String token = auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        Map<String, Object> prof = null;
        for (Map<String, Object> l : st.list("linkedin")) if (token.equals(l.get("access_token"))) prof = l;
        if (prof == null) return Answer.json(401, Api.obj("status", 401, "message", "Invalid access token"));
        if (path.startsWith("/v2/emailAddress")) {
            return Answer.json(200, Api.obj("elements", java.util.Collections.singletonList(
                    Api.obj("handle~", Api.obj("emailAddress", prof.get("emailAddress")), "handle", "urn:li:emailAddress:1"))));
        }
        if (path.startsWith("/v2/me")) {
            if (query != null && query.contains("profilePicture")) {
                Map<String, Object> element = Api.obj("identifiers", java.util.Collections.singletonList(Api.obj("identifier", prof.get("picture"))));
                return Answer.json(200, Api.obj("id", prof.get("id"), "profilePicture",
                        Api.obj("displayImage~", Api.obj("elements", java.util.Collections.singletonList(element)))));
            }
            return Answer.json(200, Api.obj("id", prof.get("id"), "localizedFirstName", prof.get("localizedFirstName"),
                    "localizedLastName", prof.get("localizedLastName")));
        }
        if (path.startsWith("/v1/people/")) {
            return Answer.json(200, Api.obj("emailAddress", prof.get("emailAddress"), "firstName", prof.get("localizedFirstName"),
                    "lastName", prof.get("localizedLastName"),
                    "formattedName", prof.get("localizedFirstName") + " " + prof.get("localizedLastName"),
                    "pictureUrl", prof.get("picture"), "publicProfileUrl", "https://www.linkedin.com/in/" + prof.get("id"),
                    "positions", Api.obj("_total", 0, "values", new java.util.ArrayList<>())));
        }
        return Answer.json(404, Api.obj("status", 404, "message", "Not found"));
    }

    // ---- generated files

    /** A small PNG whose colour comes from its name, so each picture of the seed looks different. */
    static byte[] png(String name) {
        int w = 64, h = 64;
        int hash = name.hashCode();
        int r = 64 + (hash & 0x7f), g = 64 + ((hash >> 8) & 0x7f), bl = 64 + ((hash >> 16) & 0x7f);
        byte[] raw = new byte[h * (w * 3 + 1)];
        int k = 0;
        for (int y = 0; y < h; y++) {
            raw[k++] = 0;
            for (int x = 0; x < w; x++) {
                boolean band = ((x + y) / 16) % 2 == 0;
                raw[k++] = (byte) (band ? r : r / 2);
                raw[k++] = (byte) (band ? g : g / 2);
                raw[k++] = (byte) (band ? bl : bl / 2);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            Deflater def = new Deflater();
            def.setInput(raw);
            def.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!def.finished()) z.write(buf, 0, def.deflate(buf));
            def.end();
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** A one-page PDF showing the document's name. */
    static byte[] pdf(String name) {
        String text = name.replaceAll("[()\\\\]", "");
        String stream = "BT /F1 18 Tf 72 720 Td (" + text + ") Tj ET";
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = b.length();
            b.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = b.length();
        b.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) b.append(String.format("%010d 00000 n \n", o));
        b.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
