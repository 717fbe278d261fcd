// Stand-in for the community's PHP server (http://*.example/heads/*.php), which can't be had here.
// It runs in-process on 127.0.0.1 and does the real work on the data of community-seed.json; the
// JVM's proxy setting sends the app's unchanged URLs to it.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CommunityServer {

    /** The stored data: communities, organisations, individuals, conversations, questions, responses, referrals. */
    public final JSONObject data;
    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();

    private CommunityServer(JSONObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on the seed data and points the JVM's HTTP proxy at it. */
    public static CommunityServer start() throws IOException, JSONException {
        InputStream in = CommunityServer.class.getResourceAsStream("community-seed.json");
        CommunityServer server = new CommunityServer(new JSONObject(new String(readAll(in), StandardCharsets.UTF_8)));
        server.http.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.http.getAddress().getPort()));
        return server;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        http.stop(0);
    }

    /** The OTP last sent to an individual: what the SMS would carry. */
    public synchronized String otp(String userId) throws JSONException {
        return find("individuals", "id", Integer.parseInt(userId)).getString("otp");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer;
        int status = 200;
        try {
            if (path.startsWith("/heads/photos/")) {
                JSONObject ind = find("individuals", "id", Integer.parseInt(path.replaceAll("\\D", "")));
                answer = Base64.getMimeDecoder().decode(ind.getString("photo"));
            } else {
                Map<String, String> params = parseBody(exchange);
                String endpoint = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
                synchronized (this) {
                    answer = answer(endpoint, params).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            status = e instanceof IllegalArgumentException ? 404 : 500;
            answer = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private String answer(String endpoint, Map<String, String> p) throws JSONException {
        switch (endpoint) {
            case "get_communityjson": {
                JSONArray list = new JSONArray();
                for (JSONObject c : rows("communities")) {
                    if (matches(p.get("religion_id"), c.getString("religion_id"))
                            && matches(p.get("language_id"), c.getString("language_id"))) {
                        list.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name")));
                    }
                }
                return new JSONObject().put("communities", list).toString();
            }
            case "save_community_individual": {
                JSONObject community = find("communities", "id", Integer.parseInt(p.get("community_id")));
                JSONObject ind = new JSONObject();
                for (String key : new String[] {"father_surname", "fathername", "surname", "firstname", "gender",
                        "dob", "phonenumber", "religion_id", "language_id", "countrycode", "state", "city",
                        "locality", "actual_device_id"}) {
                    ind.put(key, p.containsKey(key) ? p.get(key) : "");
                }
                int id = nextId("individuals", "id");
                ind.put("id", id).put("community_id", community.getInt("id"))
                        .put("global_id", community.getInt("organisation_id")).put("otp_verified", false)
                        .put("profileimage", "");
                if (p.containsKey("photo")) {
                    ind.put("photo", p.get("photo")).put("profileimage", "http://api.example/heads/photos/" + id + ".jpg");
                }
                data.getJSONArray("individuals").put(ind);
                newOtp(ind);
                return "1," + id + "," + ind.getInt("global_id");
            }
            case "verifyOTP": {
                JSONObject ind = individual(p);
                boolean match = ind.getString("otp").equals(p.get("OTP"));
                if (match) {
                    ind.put("otp_verified", true);
                }
                return match ? "0" : "1";
            }
            case "resendOTP":
                newOtp(individual(p));
                return "A new OTP has been sent to your phone number.";
            case "update_phonenumber": {
                JSONObject ind = individual(p);
                ind.put("phonenumber", p.get("phonenumber")).put("otp_verified", false);
                newOtp(ind);
                return "Phone number updated. A new OTP has been sent to it.";
            }
            case "get_community_members": {
                JSONArray list = new JSONArray();
                for (JSONObject ind : rows("individuals")) {
                    if (ind.getString("id").equals(p.get("user_id"))
                            || !matches(p.get("community_id"), ind.getString("community_id"))
                            || !matches(p.get("countrycode"), ind.getString("countrycode"))
                            || !matches(p.get("state"), ind.getString("state"))
                            || !matches(p.get("city"), ind.getString("city"))) {
                        continue;
                    }
                    JSONObject conversation = conversationBetween(p.get("user_id"), ind.getString("id"));
                    list.put(new JSONObject().put("name", name(ind)).put("fathername", ind.getString("fathername"))
                            .put("locality", ind.getString("locality")).put("profileimage", ind.getString("profileimage"))
                            .put("age", age(ind.getString("dob"))).put("receiver_id", ind.getInt("id"))
                            .put("conversation_id", conversation == null ? 0 : conversation.getInt("id")));
                }
                return new JSONObject().put("members", list).toString();
            }
            case "get_global_organisation_messages": {
                JSONObject organisation = find("organisations", "id", Integer.parseInt(p.get("global_id")));
                return new JSONObject().put("messages", organisation.getJSONArray("messages")).toString();
            }
            case "view_messages": {
                JSONArray list = new JSONArray();
                for (JSONObject c : rows("conversations")) {
                    JSONArray members = c.getJSONArray("members");
                    JSONArray messages = c.getJSONArray("messages");
                    String other = members.getString(0).equals(p.get("user_id")) ? members.getString(1)
                            : members.getString(1).equals(p.get("user_id")) ? members.getString(0) : null;
                    if (other == null || messages.length() == 0) {
                        continue;
                    }
                    JSONObject last = messages.getJSONObject(messages.length() - 1);
                    list.put(new JSONObject().put("conversation_id", c.getInt("id"))
                            .put("name", name(find("individuals", "id", Integer.parseInt(other))))
                            .put("message", last.getString("message")).put("datestamp", last.getString("datestamp")));
                }
                return new JSONObject().put("messages", list).toString();
            }
            case "view_message_details": {
                JSONObject c = find("conversations", "id", Integer.parseInt(p.get("conversation_id")));
                return new JSONObject().put("messages_details", c.getJSONArray("messages")).toString();
            }
            case "send_message": {
                JSONObject c = "0".equals(p.get("conversation_id"))
                        ? conversationBetween(p.get("user_id"), p.get("receiver_id"))
                        : find("conversations", "id", Integer.parseInt(p.get("conversation_id")));
                if (c == null) {
                    c = new JSONObject().put("id", nextId("conversations", "id")).put("messages", new JSONArray())
                            .put("members", new JSONArray().put(p.get("user_id")).put(p.get("receiver_id")));
                    data.getJSONArray("conversations").put(c);
                }
                c.getJSONArray("messages").put(new JSONObject().put("sender_id", Integer.parseInt(p.get("user_id")))
                        .put("message", p.get("message"))
                        .put("datestamp", new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).format(new Date())));
                return String.valueOf(c.getInt("id"));
            }
            case "view_questions": {
                JSONArray list = new JSONArray();
                for (JSONObject q : rows("questions")) {
                    if (q.getString("global_id").equals(p.get("global_id")) && !q.getBoolean("reported")) {
                        list.put(q);
                    }
                }
                return new JSONObject().put("questions", list).toString();
            }
            case "abuse_question":
                find("questions", "question_id", Integer.parseInt(p.get("question_id"))).put("reported", true);
                return "Thank you. The question has been reported.";
            case "view_responses": {
                JSONArray list = new JSONArray();
                for (JSONObject r : rows("responses")) {
                    if (r.getString("question_id").equals(p.get("question_id")) && !r.getBoolean("reported")) {
                        list.put(r);
                    }
                }
                return new JSONObject().put("responses", list).toString();
            }
            case "abuse_response":
                find("responses", "response_id", Integer.parseInt(p.get("response_id"))).put("reported", true);
                return "Thank you. The response has been reported.";
            case "save_referrals": {
                JSONObject referrals = data.getJSONObject("referrals");
                JSONArray mine = referrals.optJSONArray(p.get("user_id"));
                if (mine == null) {
                    mine = new JSONArray();
                    referrals.put(p.get("user_id"), mine);
                }
                JSONArray added = new JSONArray(p.get("referrals"));
                for (int i = 0; i < added.length(); i++) {
                    JSONObject r = added.getJSONObject(i);
                    if (referralOf(mine, r.getString("phonenumber")) == null) {
                        mine.put(new JSONObject().put("name", r.getString("name"))
                                .put("phonenumber", r.getString("phonenumber")));
                    }
                }
                return String.valueOf(mine.length());
            }
            case "my_referrals": {
                JSONObject ind = individual(p);
                JSONArray mine = data.getJSONObject("referrals").optJSONArray(p.get("user_id"));
                JSONArray list = new JSONArray();
                for (int i = 0; mine != null && i < mine.length(); i++) {
                    JSONObject r = mine.getJSONObject(i);
                    boolean joined = false;
                    for (JSONObject other : rows("individuals")) {
                        joined |= samePhone(other.getString("phonenumber"), r.getString("phonenumber"));
                    }
                    list.put(new JSONObject().put("firstname", r.getString("name")).put("status", joined ? 1 : 0));
                }
                return new JSONObject().put("referrals", list)
                        .put("community", find("communities", "id", ind.getInt("community_id")).getString("name"))
                        .toString();
            }
            default:
                throw new IllegalArgumentException("No such page: " + endpoint);
        }
    }

    /** "0", "All", an empty or a missing filter matches anything. */
    private static boolean matches(String filter, String value) {
        return filter == null || filter.isEmpty() || "0".equals(filter) || "All".equalsIgnoreCase(filter)
                || filter.equalsIgnoreCase(value);
    }

    /** Phone numbers match when their last ten digits do, whatever the country code and spacing. */
    private static boolean samePhone(String a, String b) {
        String da = a.replaceAll("\\D", "");
        String db = b.replaceAll("\\D", "");
        return da.length() >= 10 && db.length() >= 10
                && da.substring(da.length() - 10).equals(db.substring(db.length() - 10));
    }

    private static JSONObject referralOf(JSONArray referrals, String phone) throws JSONException {
        for (int i = 0; i < referrals.length(); i++) {
            if (samePhone(referrals.getJSONObject(i).getString("phonenumber"), phone)) {
                return referrals.getJSONObject(i);
            }
        }
        return null;
    }

    private void newOtp(JSONObject individual) throws JSONException {
        individual.put("otp", String.format(Locale.US, "%04d", random.nextInt(10000)));
    }

    private JSONObject individual(Map<String, String> p) throws JSONException {
        return find("individuals", "id", Integer.parseInt(p.get("user_id")));
    }

    private JSONObject conversationBetween(String a, String b) throws JSONException {
        for (JSONObject c : rows("conversations")) {
            String m0 = c.getJSONArray("members").getString(0);
            String m1 = c.getJSONArray("members").getString(1);
            if ((m0.equals(a) && m1.equals(b)) || (m0.equals(b) && m1.equals(a))) {
                return c;
            }
        }
        return null;
    }

    private static String name(JSONObject ind) throws JSONException {
        return ind.getString("firstname") + " " + ind.getString("surname");
    }

    /** Whole years since a "yyyy-MM-dd" date of birth. */
    private static int age(String dob) {
        String[] ymd = dob.split("-");
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - Integer.parseInt(ymd[0]);
        int monthDay = (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
        return monthDay < Integer.parseInt(ymd[1]) * 100 + Integer.parseInt(ymd[2]) ? age - 1 : age;
    }

    private JSONObject[] rows(String table) throws JSONException {
        JSONArray array = data.getJSONArray(table);
        JSONObject[] rows = new JSONObject[array.length()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = array.getJSONObject(i);
        }
        return rows;
    }

    private JSONObject find(String table, String key, int id) throws JSONException {
        for (JSONObject row : rows(table)) {
            if (row.getInt(key) == id) {
                return row;
            }
        }
        throw new JSONException("No " + table + " with " + key + " " + id);
    }

    private int nextId(String table, String key) throws JSONException {
        int max = 0;
        for (JSONObject row : rows(table)) {
            max = Math.max(max, row.getInt(key));
        }
        return max + 1;
    }

    /** Form fields of a url-encoded body, or of the registration form's multipart body. */
    private static Map<String, String> parseBody(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> params = new HashMap<String, String>();
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int nameAt = part.indexOf("name=\"");
                int valueAt = part.indexOf("\r\n\r\n");
                if (nameAt >= 0 && valueAt > nameAt) {
                    String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
                    String value = part.substring(valueAt + 4);
                    params.put(name, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
                }
            }
        } else {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
