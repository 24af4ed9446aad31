// Stand-in for the app's backend (its REST server can't be had here): the state the server keeps,
// in memory, plus the content it serves as data (data.json). Tests read and seed it through the
// public methods.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class Store {
    /** The date form of the app's Gson (GsonFactory.createDefault). */
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    static class User {
        long id;
        String phone;
        int attempt;
        JsonObject profile = new JsonObject();
        String deviceModel;
        final List<JsonObject> messages = new ArrayList<>();
        final Set<String> businesses = new LinkedHashSet<>();
        final Map<String, JsonObject> logins = new LinkedHashMap<>();
        JsonObject card;
    }

    final JsonObject data;
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> byPhone = new HashMap<>();
    final Map<String, String> pendingOtp = new HashMap<>();
    final Map<String, String> lastOtp = new HashMap<>();
    final Map<String, Long> accessTokens = new HashMap<>();
    final Map<String, Long> refreshTokens = new HashMap<>();
    /** Uploaded and generated files by key: profile/U, card/U, liveness/U/video, liveness/U/result/N, doc/U/T/P. */
    final Map<String, byte[]> files = new HashMap<>();
    final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final SecureRandom random = new SecureRandom();
    private long nextUserId = 1001;
    private long nextMessageId = 1;
    String minimumVersion;
    String latestVersion;
    String latestLink;
    int versionStatus;
    long maxUploadBytes;

    Store() {
        data = loadData();
        JsonObject version = data.getAsJsonObject("version");
        latestVersion = str(version, "latest");
        latestLink = str(version, "link");
        minimumVersion = System.getProperty("backend.min.version", str(version, "minimum"));
        maxUploadBytes = data.get("maxUploadBytes").getAsLong();
    }

    private static JsonObject loadData() {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/data.json")) {
            if (in != null) return parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/backend/data.json"), StandardCharsets.UTF_8)) {
            return parse(in);
        } catch (IOException e) {
            throw new IllegalStateException("backend data file not found: /backend/data.json or stubs/backend/data.json", e);
        }
    }

    private static JsonObject parse(Reader in) {
        return JsonParser.parseReader(in).getAsJsonObject();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String now() {
        return LocalDateTime.now().format(DATE);
    }

    /** 09xxxxxxxxx for the forms the app accepts (09…, +989…, 989…, 9…). */
    static String normalizePhone(String phone) {
        if (phone == null) return null;
        String digits = phone.replaceAll("[^0-9]", "");
        if (digits.startsWith("98") && digits.length() == 12) digits = digits.substring(2);
        if (digits.startsWith("9") && digits.length() == 10) digits = "0" + digits;
        return digits.matches("09\\d{9}") ? digits : null;
    }

    // ---- users, OTPs, tokens

    synchronized User userOrCreate(String phone) {
        Long id = byPhone.get(phone);
        if (id != null) return users.get(id);
        User u = new User();
        u.id = nextUserId++;
        u.phone = phone;
        u.profile.addProperty("approved", false);
        users.put(u.id, u);
        byPhone.put(phone, u.id);
        seedMessages(u);
        return u;
    }

    private void seedMessages(User u) {
        JsonArray templates = data.getAsJsonArray("messages");
        int count = data.get("seedMessageCount").getAsInt();
        LocalDateTime t = LocalDateTime.now().withNano(0);
        for (int i = 0; i < count; i++) {
            JsonObject tpl = templates.get(i % templates.size()).getAsJsonObject();
            JsonObject m = new JsonObject();
            m.addProperty("id", nextMessageId++);
            m.addProperty("from", str(tpl, "from"));
            m.addProperty("title", str(tpl, "title") + " " + (i + 1));
            m.addProperty("body", str(tpl, "body"));
            m.addProperty("createdAt", t.minusHours(i).format(DATE));
            m.addProperty("seen", false);
            u.messages.add(m);
        }
    }

    synchronized String newOtp(String phone) {
        String otp = String.format("%05d", random.nextInt(100000));
        pendingOtp.put(phone, otp);
        lastOtp.put(phone, otp);
        return otp;
    }

    synchronized String[] issueTokens(long userId) {
        String access = "at-" + UUID.randomUUID();
        String refresh = "rt-" + UUID.randomUUID();
        accessTokens.put(access, userId);
        refreshTokens.put(refresh, userId);
        return new String[]{access, refresh};
    }

    JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("phoneNumber", u.phone);
        o.addProperty("attempt", u.attempt);
        JsonObject profile = u.profile.deepCopy();
        profile.addProperty("phoneNumber", u.phone);
        if (!profile.has("address")) profile.add("address", new JsonObject());
        o.add("profile", profile);
        return o;
    }

    // ---- data lookups

    JsonObject business(String id) {
        for (JsonElement e : data.getAsJsonArray("businesses")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject documentType(int type) {
        return findType(data.getAsJsonArray("documentTypes"), type);
    }

    private static JsonObject findType(JsonArray list, int type) {
        if (list == null) return null;
        for (JsonElement e : list) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("type").getAsInt() == type) return t;
            JsonObject child = findType(t.getAsJsonArray("documentTypes"), type);
            if (child != null) return child;
        }
        return null;
    }

    // ---- Persian (Jalali) calendar, for the card fields

    static String toJalali(LocalDate g) {
        int gy = g.getYear(), gm = g.getMonthValue(), gd = g.getDayOfMonth();
        int[] daysBefore = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + daysBefore[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        long jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        long jd = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
        return String.format("%04d/%02d/%02d", jy, jm, jd);
    }

    static LocalDate fromJalali(String jalali) {
        String[] p = jalali.split("/");
        long jy = Long.parseLong(p[0]) + 1595;
        int jm = Integer.parseInt(p[1]);
        int jd = Integer.parseInt(p[2]);
        long days = -355668 + 365 * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4 + jd + (jm < 7 ? (jm - 1) * 31 : (jm - 7) * 30 + 186);
        // the count starts at day 0 = 0000-01-01 (proleptic Gregorian)
        return LocalDate.of(0, 1, 1).plusDays(days);
    }

    // ---- read and seed methods for tests

    public synchronized String lastOtp(String phone) {
        return lastOtp.get(normalizePhone(phone));
    }

    public synchronized Long userId(String phone) {
        return byPhone.get(normalizePhone(phone));
    }

    /** {id, phoneNumber, attempt, profile} as GET /users/{id} answers it, or null. */
    public synchronized JsonObject user(long userId) {
        User u = users.get(userId);
        return u == null ? null : userJson(u);
    }

    public synchronized JsonObject userByPhone(String phone) {
        Long id = userId(phone);
        return id == null ? null : user(id);
    }

    /** Registers the phone (as POST /users does, messages seeded) and returns the user id. */
    public synchronized long createUser(String phone) {
        String p = normalizePhone(phone);
        if (p == null) throw new IllegalArgumentException("not a phone number: " + phone);
        return userOrCreate(p).id;
    }

    /** Signs the user in without an OTP: returns {accessToken, refreshToken}. */
    public synchronized String[] login(long userId) {
        if (!users.containsKey(userId)) throw new IllegalArgumentException("no user " + userId);
        return issueTokens(userId);
    }

    /** Merges the given fields into the user's profile (as PUT /users/{id} does, "approved" included). */
    public synchronized void updateProfile(long userId, JsonObject fields) {
        JsonObject p = users.get(userId).profile;
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) p.add(e.getKey(), e.getValue().deepCopy());
    }

    public synchronized void setApproved(long userId, boolean approved) {
        users.get(userId).profile.addProperty("approved", approved);
    }

    public synchronized boolean isApproved(long userId) {
        JsonElement a = users.get(userId).profile.get("approved");
        return a != null && !a.isJsonNull() && a.getAsBoolean();
    }

    public synchronized int attempt(long userId) {
        return users.get(userId).attempt;
    }

    public synchronized String deviceModel(long userId) {
        return users.get(userId).deviceModel;
    }

    public synchronized List<JsonObject> messages(long userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : users.get(userId).messages) out.add(m.deepCopy());
        return out;
    }

    public synchronized void clearMessages(long userId) {
        users.get(userId).messages.clear();
    }

    /** Replaces the FAQ entries that GET /public/faq serves (data.json's at start); returns the ones it served. */
    public synchronized JsonArray replaceFaq(JsonArray faq) {
        JsonArray old = data.getAsJsonArray("faq");
        data.add("faq", faq);
        return old;
    }

    /** Business ids the user agreed to (POST /users/{id}/addBusiness). */
    public synchronized Set<String> businesses(long userId) {
        return new LinkedHashSet<>(users.get(userId).businesses);
    }

    public synchronized void addBusiness(long userId, String businessId) {
        users.get(userId).businesses.add(businessId);
    }

    /** {businessId, businessName, businessLogo, firstLogin, lastLogin} per business, logo path as in data.json. */
    public synchronized List<JsonObject> loginHistory(long userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject h : users.get(userId).logins.values()) out.add(h.deepCopy());
        return out;
    }

    /** Pages (1-based) the user holds for a document type. */
    public synchronized Set<Integer> documentPages(long userId, int type) {
        Set<Integer> pages = new TreeSet<>();
        String prefix = "doc/" + userId + "/" + type + "/";
        for (String key : files.keySet()) {
            if (key.startsWith(prefix)) pages.add(Integer.parseInt(key.substring(prefix.length())));
        }
        return pages;
    }

    public synchronized byte[] documentPage(long userId, int type, int page) {
        return files.get("doc/" + userId + "/" + type + "/" + page);
    }

    public synchronized void putDocumentPage(long userId, int type, int page, byte[] bytes) {
        files.put("doc/" + userId + "/" + type + "/" + page, bytes);
    }

    public synchronized byte[] profilePicture(long userId) {
        return files.get("profile/" + userId);
    }

    public synchronized void setProfilePicture(long userId, byte[] bytes) {
        if (bytes == null) files.remove("profile/" + userId);
        else files.put("profile/" + userId, bytes);
    }

    public synchronized byte[] nationalCard(long userId) {
        return files.get("card/" + userId);
    }

    public synchronized byte[] livenessVideo(long userId) {
        return files.get("liveness/" + userId + "/video");
    }

    /** Result image n (1..3) of the last /livenessCheck. */
    public synchronized byte[] livenessResult(long userId, int n) {
        return files.get("liveness/" + userId + "/result/" + n);
    }

    /** Every access token stops working (refresh tokens stay), so the next call gets 401 and refreshes. */
    public synchronized void expireAccessTokens() {
        accessTokens.clear();
    }

    public synchronized void revokeRefreshTokens() {
        refreshTokens.clear();
    }

    /** Requests older than this app version (the "version" header) get 426; null turns the check off. */
    public synchronized void setMinimumVersion(String version) {
        minimumVersion = version;
    }

    /** What GET /public/version answers; a link starting with "/" is made absolute from the request's host. */
    public synchronized void setLatestVersion(String version, String link) {
        latestVersion = version;
        latestLink = link;
    }

    /** GET /public/version answers with this error status instead; 0 answers normally. */
    public synchronized void setVersionStatus(int status) {
        versionStatus = status;
    }

    public synchronized void setMaxUploadBytes(long bytes) {
        maxUploadBytes = bytes;
    }

    /** "METHOD /path?query" of every request received, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }
}
