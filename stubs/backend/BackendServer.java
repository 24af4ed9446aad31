// Stand-in for the app's backend: the real REST server can't be had here, so this small server
// (JDK com.sun.net.httpserver + Gson) answers every endpoint the app's Retrofit Api interfaces
// call, with the same request and response shapes, state in memory (Store) and content from
// data.json. Links it hands out are built from the request's own Host header, so they point back
// at it. It binds the loopback address only.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Every request goes through serve, which reads the body, logs the request line into
 * store.requests, calls dispatch and wraps the handler's result in a JSON envelope unless the
 * result is a Raw. Handlers run one at a time under the store's monitor, so they can change Store
 * state without further locking. Routes are registered once, in the constructor, before start()
 * opens the server.
 */
public final class BackendServer {
    private static final String CLIENT_ID = "CLIENT_ID_PLACEHOLDER";
    private static final String CLIENT_SECRET = "CLIENT_SECRET_PLACEHOLDER";
    /**
     * 64L << 20 is 64 MiB (67,108,864 bytes). It caps only uploads whose key begins with
     * "liveness/"; every other upload is capped by store.maxUploadBytes.
     */
    private static final long MAX_VIDEO_BYTES = 64L << 20;
    /**
     * identify reads these profile fields into the card in this order, and approve writes them
     * back. birthDate and expireDate are converted between the profile's date form and Jalali text
     * on the way.
     */
    private static final String[] CARD_FIELDS = {"name", "family", "fatherName", "nationalCode", "birthDate", "expireDate"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Store store = new Store();
    /**
     * dispatch scans this list in insertion order, and the first route whose pattern and method
     * both match handles the request.
     */
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService pool;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // The worker threads are daemons, so they never keep the JVM alive on their own. main
        // keeps the process running by joining its own thread.
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        // A single root context takes every path; the routing itself is done by this class's own
        // patterns in dispatch.
        http.createContext("/", this::serve);
        routes();
    }

    /** Starts on the loopback address; port 0 picks a free port. */
    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        // After start(0), this returns the port the OS actually assigned.
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + port() + "/";
    }

    public Store store() {
        return store;
    }

    public void stop() {
        // stop(0) closes the listener without waiting for exchanges in progress, and shutdownNow
        // then interrupts the worker threads.
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        // The port is taken from the first argument, or 8080 when there is none. A non-numeric
        // argument throws NumberFormatException before the server starts.
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Backend stand-in listening on " + s.baseUrl());
        // A thread joining itself never returns. This keeps main, the only non-daemon thread here,
        // alive until the process is ended, and the shutdown hook then stops the server.
        Thread.currentThread().join();
    }

    // ---- routes

    private void routes() {
        on("GET", "/public/version", false, r -> {
            // Any nonzero store.versionStatus is sent back as this endpoint's error status, with
            // the fixed message.
            if (store.versionStatus != 0) throw new Fail(store.versionStatus, "version service unavailable");
            JsonObject o = new JsonObject();
            o.addProperty("link", r.absolute(store.latestLink));
            o.addProperty("version", store.latestVersion);
            return o;
        });
        on("GET", "/public/faq", false, r -> {
            JsonArray all = store.data.getAsJsonArray("faq");
            int page = r.intQuery("page", 0), size = r.intQuery("size", 20);
            JsonArray out = new JsonArray();
            // A negative page counts as 0. Example: page=1, size=20 yields items 20 to 39, clipped
            // to the list's length. A size of 0 or less makes the loop condition false at once, so
            // the page is empty.
            for (int i = Math.max(0, page) * size; i < all.size() && i < (Math.max(0, page) + 1) * size; i++) out.add(all.get(i));
            return out;
        });
        on("GET", "/public/privacy", false, r -> store.data.get("privacy"));
        on("GET", "/about", false, r -> store.data.get("about"));

        on("POST", "/users", false, r -> {
            // A null from normalizePhone (including a missing phoneNumber field) is rejected with
            // 400 before any user is created.
            String phone = Store.normalizePhone(Store.str(r.json(), "phoneNumber"));
            if (phone == null) throw new Fail(400, "invalid phone number");
            store.userOrCreate(phone);
            String otp = store.newOtp(phone);
            // The code is printed to stdout and also returned in the response body.
            System.out.println("SMS to " + phone + ": code " + otp);
            JsonObject o = new JsonObject();
            o.addProperty("otp", otp);
            return o;
        });
        on("POST", "/users/verify", false, r -> {
            JsonObject in = r.json();
            String phone = Store.normalizePhone(Store.str(in, "phoneNumber"));
            String otp = store.pendingOtp.get(phone);
            // A phone with no pending code and a wrong code both give 404. After a wrong code, the
            // pending code stays in place.
            if (otp == null || !otp.equals(Store.str(in, "otp"))) throw new Fail(404, "wrong verification code");
            // Removing the code on success makes it single-use: a second verify with the same code
            // finds nothing and gets 404.
            store.pendingOtp.remove(phone);
            Store.User u = store.users.get(store.byPhone.get(phone));
            String[] t = store.issueTokens(u.id);
            JsonObject oauth = new JsonObject();
            // The token object is nested under "body", next to "statusCodeValue" 200, as the
            // oauthInformation shape.
            oauth.add("body", tokenJson(t));
            oauth.addProperty("statusCodeValue", 200);
            JsonObject o = new JsonObject();
            o.add("user", store.userJson(u));
            o.add("oauthInformation", oauth);
            return o;
        });
        // token answers with Raw, so the OAuth reply goes out without the usual envelope.
        on("POST", "/oauth/token", false, this::token);

        on("GET", "/users/{id}", true, r -> store.userJson(r.self(0)));
        on("PUT", "/users/{id}", true, r -> {
            Store.User u = r.self(0);
            JsonObject in = r.json();
            // The fields may come nested under "profile" or at the top level of the body.
            JsonObject p = in.has("profile") && in.get("profile").isJsonObject() ? in.getAsJsonObject("profile") : in;
            for (Map.Entry<String, JsonElement> e : p.entrySet()) {
                String k = e.getKey();
                // These keys are silently ignored, so a client can't mark itself approved or
                // change its id, phone number or attempt count.
                if (Arrays.asList("approved", "id", "phoneNumber", "attempt").contains(k)) continue;
                // A JSON null deletes the field from the profile.
                if (e.getValue().isJsonNull()) u.profile.remove(k);
                else if (k.equals("address") && e.getValue().isJsonObject() && u.profile.has("address") && u.profile.get("address").isJsonObject()) {
                    // Copies are stored, so the profile never shares nodes with the request's
                    // parsed tree.
                    for (Map.Entry<String, JsonElement> a : e.getValue().getAsJsonObject().entrySet()) u.profile.getAsJsonObject("address").add(a.getKey(), a.getValue().deepCopy());
                } else u.profile.add(k, e.getValue().deepCopy());
            }
            return store.userJson(u);
        });
        on("GET", "/config/{id}", true, r -> {
            // The call is made only for its access check: 403 for another user's id, 404 for an
            // unknown one.
            r.self(0);
            // A deep copy is taken so that adding serverTime doesn't change the shared config
            // loaded from data.json.
            JsonObject c = store.data.getAsJsonObject("config").deepCopy();
            c.addProperty("serverTime", Store.now());
            return c;
        });
        // One handler serves both PUT and POST. Only deviceModel is stored, and a body without it
        // sets the field to null.
        Handler phone = r -> {
            r.self(0).deviceModel = Store.str(r.json(), "deviceModel");
            return "saved";
        };
        on("PUT", "/users/{id}/phone", true, phone);
        on("POST", "/users/{id}/phone", true, phone);

        on("POST", "/users/{id}/login", true, this::loginBusiness);
        on("POST", "/users/{id}/addBusiness", true, r -> {
            Store.User u = r.self(0);
            JsonObject b = businessOf(r);
            u.businesses.add(Store.str(b, "id"));
            JsonObject o = new JsonObject();
            o.addProperty("businessId", Store.str(b, "id"));
            o.addProperty("productName", Store.str(b, "name"));
            return o;
        });
        on("GET", "/users/{id}/login", true, r -> {
            JsonArray out = new JsonArray();
            List<JsonObject> list = new ArrayList<>(r.self(0).logins.values());
            // Entries are sorted by the lastLogin strings compared as text, in descending order.
            list.sort((a, b) -> Store.str(b, "lastLogin").compareTo(Store.str(a, "lastLogin")));
            for (JsonObject h : list) {
                // The copy keeps the stored logo link relative, so each answer builds its absolute
                // link from that request's own Host header.
                JsonObject o = h.deepCopy();
                o.addProperty("businessLogo", r.absolute(Store.str(h, "businessLogo")));
                out.add(o);
            }
            return out;
        });
        on("DELETE", "/users/{id}/business/{bId}", true, r -> {
            Store.User u = r.self(0);
            // The non-short-circuit | makes both removals run, so the business leaves both the
            // linked list and the login history. The answer is 404 only when neither held it.
            boolean had = u.businesses.remove(r.param(1)) | u.logins.remove(r.param(1)) != null;
            if (!had) throw new Fail(404, "business not found");
            return "removed";
        });

        on("GET", "/users/{id}/messages", true, r -> {
            List<JsonObject> all = new ArrayList<>(r.self(0).messages);
            // A sorted copy, newest createdAt first, is paged. totalCount below counts every
            // message, not just the page returned.
            all.sort((a, b) -> Store.str(b, "createdAt").compareTo(Store.str(a, "createdAt")));
            int page = Math.max(0, r.intQuery("page", 0)), size = r.intQuery("size", 20);
            JsonArray out = new JsonArray();
            for (int i = page * size; i < all.size() && i < (page + 1) * size; i++) out.add(all.get(i));
            JsonObject o = new JsonObject();
            o.add("messages", out);
            o.addProperty("totalCount", all.size());
            return o;
        });
        on("DELETE", "/users/{id}/someMessages", true, r -> {
            Store.User u = r.self(0);
            List<Long> ids = new ArrayList<>();
            JsonElement msgIds = r.json().get("msgIds");
            // A missing or non-array msgIds leaves the list empty, so nothing is deleted. A
            // non-numeric id makes getAsLong throw, and serve turns that into a 500.
            if (msgIds != null && msgIds.isJsonArray()) for (JsonElement e : msgIds.getAsJsonArray()) ids.add(e.getAsLong());
            u.messages.removeIf(m -> ids.contains(m.get("id").getAsLong()));
            return "deleted";
        });
        on("DELETE", "/users/{id}/messages", true, r -> {
            r.self(0).messages.clear();
            return "deleted";
        });
        on("DELETE", "/users/{id}/messages/{mid}", true, r -> {
            JsonObject m = message(r);
            // message() has already answered 404 if the id isn't among the user's messages.
            r.self(0).messages.remove(m);
            return "deleted";
        });
        on("GET", "/users/{id}/messages/{mid}", true, r -> {
            JsonObject m = message(r);
            // m is the stored message object itself, so reading it marks it seen in the store.
            m.addProperty("seen", true);
            return m;
        });

        // The user id comes from the userId header, and the link is a bare string rather than an
        // object.
        on("GET", "/link/userProfilePic", true, r -> r.base() + "/files/profile/" + r.selfFromHeader("userId").id);
        on("GET", "/link/liveness/{uid}", true, r -> {
            JsonObject o = new JsonObject();
            o.addProperty("link", r.base() + "/files/liveness/" + r.self(0).id + "/video");
            return o;
        });
        on("GET", "/livenessCheck/{uid}", true, this::livenessCheck);
        on("GET", "/setProfilePicture/{uid}/{index}", true, r -> {
            Store.User u = r.self(0);
            // index is one of the 1 to 3 results that livenessCheck stored. The chosen result
            // becomes the profile picture that identify requires.
            byte[] img = store.files.get("liveness/" + u.id + "/result/" + r.param(1));
            if (img == null) throw new Fail(404, "liveness result not found");
            store.files.put("profile/" + u.id, img);
            return "profile picture set";
        });

        on("GET", "/link/nationalCard/{id}", true, r -> r.base() + "/files/card/" + r.self(0).id);
        on("GET", "/identify/{id}", true, this::identify);
        on("GET", "/users/{id}/approveExtractedData", true, this::approve);

        on("GET", "/users/{id}/docList", true, r -> {
            Store.User u = r.self(0);
            JsonObject o = new JsonObject();
            o.add("documentTypes", walletTree(u, store.data.getAsJsonArray("documentTypes")));
            return o;
        });
        on("GET", "/users/{id}/docInfo/{type}", true, r -> {
            Store.User u = r.self(0);
            JsonObject t = store.documentType(r.intParam(1));
            if (t == null) throw new Fail(404, "document type not found");
            return uploadedPages(u, t);
        });
        on("GET", "/link", true, r -> {
            Store.User u = r.selfFromHeader("userid");
            int type = r.intHeader("type"), page = r.intHeader("page");
            // The type and page come from headers and are checked before the link is handed out.
            // The same link is the target that upload accepts.
            checkPage(type, page);
            return r.base() + "/files/doc/" + u.id + "/" + type + "/" + page;
        });
        on("DELETE", "/users/{id}/file", true, r -> {
            Store.User u = r.self(0);
            if (store.files.remove("doc/" + u.id + "/" + r.intHeader("type") + "/" + r.intHeader("page")) == null) throw new Fail(404, "file not found");
            return "deleted";
        });
        on("DELETE", "/users/{id}/allFiles", true, r -> {
            Store.User u = r.self(0);
            JsonObject t = store.documentType(r.intHeader("type"));
            // An unknown type deletes nothing and still answers "deleted". For a group type, the
            // pages of every child type are deleted.
            if (t != null) for (JsonElement p : uploadedPages(u, t)) store.files.remove(docKey(u, p.getAsJsonObject()));
            return "deleted";
        });

        // The logo is generated on every request. The same name always gets the same background
        // colour, through colorOf.
        on("GET", "/logos/{name}", false, r -> new Raw(200, "image/png", png(96, 96, colorOf(r.param(0)), Color.WHITE), null));
        on("GET", "/files/{rest:.+}", false, r -> {
            // Only doc/ files need a bearer token, and it must belong to the user named in the
            // path. Without a valid token, bearerUser answers 401. Other files are served to any
            // caller.
            if (r.param(0).startsWith("doc/") && !r.param(0).startsWith("doc/" + bearerUser(r) + "/")) throw new Fail(403, "not your document");
            byte[] b = store.files.get(fileKey(r, false));
            if (b == null) throw new Fail(404, "file not found");
            // The content type is sniffed from the stored bytes rather than recorded at upload.
            return new Raw(200, contentType(b), b, null);
        });
        on("POST", "/files/{rest:.+}", false, this::upload);
        on("DELETE", "/files/{rest:.+}", false, r -> {
            String key = fileKey(r, true);
            // Card images and liveness videos can be uploaded but not deleted; trying gives 405.
            if (key.startsWith("card/") || key.contains("/video")) throw new Fail(405, "files of this kind can't be deleted");
            if (store.files.remove(key) == null) throw new Fail(404, "file not found");
            return "deleted";
        });
    }

    // ---- handlers with more to them

    private Object token(Req r) {
        String auth = r.header("Authorization");
        // The Authorization header must equal this string exactly, so a different case of "Basic"
        // or extra spaces fail with 401.
        String expected = "Basic " + Base64.getEncoder().encodeToString((CLIENT_ID + ":" + CLIENT_SECRET).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(auth)) return oauthError(401, "unauthorized", "bad client credentials");
        Map<String, String> form = r.form();
        if (!"refresh_token".equals(form.get("grant_type"))) return oauthError(400, "unsupported_grant_type", "only refresh_token is supported");
        // The refresh token is removed before new tokens are issued, so each refresh token works
        // once. Reusing one gives invalid_grant.
        Long userId = store.refreshTokens.remove(form.get("refresh_token"));
        if (userId == null) return oauthError(400, "invalid_grant", "invalid refresh token");
        return new Raw(200, "application/json", gson.toJson(tokenJson(store.issueTokens(userId))).getBytes(StandardCharsets.UTF_8), null);
    }

    /** The token answer as an OAuth2 server writes it (also the body of oauthInformation on verify). */
    private static JsonObject tokenJson(String[] t) {
        // t[0] is the access token and t[1] the refresh token, in the order issueTokens returns
        // them. expires_in is always 3600.
        JsonObject o = new JsonObject();
        o.addProperty("access_token", t[0]);
        o.addProperty("refresh_token", t[1]);
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", 3600);
        return o;
    }

    private Raw oauthError(int status, String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return new Raw(status, "application/json", gson.toJson(o).getBytes(StandardCharsets.UTF_8), null);
    }

    /** The lid names the business: "biz-ok", or "biz-ok:<anything>". */
    private JsonObject businessOf(Req r) {
        String lid = Store.str(r.json(), "lid");
        if (lid == null || lid.trim().isEmpty()) throw new Fail(400, "lid is missing");
        lid = lid.trim();
        // Only the text before the first colon names the business. Example: "  biz-ok:abc " is
        // trimmed and then looks up "biz-ok".
        JsonObject b = store.business(lid.contains(":") ? lid.substring(0, lid.indexOf(':')) : lid);
        if (b == null) throw new Fail(404, "business not found");
        return b;
    }

    private Object loginBusiness(Req r) {
        Store.User u = r.self(0);
        JsonObject b = businessOf(r);
        String id = Store.str(b, "id"), roles = Store.str(b, "roles");
        // A business not yet linked gives 428, with its name, absolute logo link and roles, and
        // nothing is recorded.
        if (!u.businesses.contains(id)) {
            JsonObject o = new JsonObject();
            o.addProperty("productName", Store.str(b, "name"));
            o.addProperty("logoUrl", r.absolute(Store.str(b, "logo")));
            o.addProperty("roles", roles);
            throw new Fail(428, o);
        }
        List<String> errors = new ArrayList<>();
        // roles is comma-separated. Empty pieces, as in "a,,b" or from a trailing comma, are
        // skipped.
        for (String role : roles.split(",")) {
            if (role.isEmpty()) continue;
            // The role "approved" is checked with store.isApproved; any other role must be a
            // filled profile field according to has.
            if (role.equals("approved") ? !store.isApproved(u.id) : !has(u, role)) errors.add(role);
        }
        if (!errors.isEmpty()) {
            JsonObject o = new JsonObject();
            o.addProperty("message", "the profile lacks what " + Store.str(b, "name") + " needs");
            o.addProperty("productName", Store.str(b, "name"));
            o.addProperty("logoUrl", r.absolute(Store.str(b, "logo")));
            o.addProperty("errors", String.join(",", errors));
            // 412 lists every missing role at once, comma-joined, for example
            // "nationalCode,address".
            throw new Fail(412, o);
        }
        String now = Store.now();
        // The first login creates the history entry with firstLogin; later logins only refresh
        // lastLogin. On the first login, both hold the same value of now.
        JsonObject h = u.logins.computeIfAbsent(id, k -> {
            JsonObject n = new JsonObject();
            n.addProperty("businessId", id);
            n.addProperty("businessName", Store.str(b, "name"));
            n.addProperty("businessLogo", Store.str(b, "logo"));
            n.addProperty("firstLogin", now);
            return n;
        });
        h.addProperty("lastLogin", now);
        JsonObject o = new JsonObject();
        o.addProperty("businessId", id);
        o.addProperty("productName", Store.str(b, "name"));
        return o;
    }

    /** Whether the profile holds a field a business asks for (keys as FieldLabels names them). */
    private static boolean has(Store.User u, String key) {
        // The phone number is read from the user record, not from the profile.
        if (key.equals("phoneNumber")) return u.phone != null;
        JsonObject p = u.profile;
        JsonObject address = p.has("address") && p.get("address").isJsonObject() ? p.getAsJsonObject("address") : null;
        // These address parts count as filled whether they sit inside the address object or at the
        // profile's top level.
        if (key.equals("postalCode") || key.equals("prefix") || key.equals("telephone")) return filled(address, key) || filled(p, key);
        // "address" is met by a top-level fullAddress or by a postalCode inside the address
        // object.
        if (key.equals("address")) return filled(p, "fullAddress") || filled(address, "postalCode");
        return filled(p, key);
    }

    private static boolean filled(JsonObject o, String key) {
        String v = Store.str(o, key);
        // A value that is blank or only whitespace counts as missing.
        return v != null && !v.trim().isEmpty();
    }

    /**
     * Plain stand-in for the face check: three result images made from what was uploaded (three
     * copies of an uploaded picture, or three small generated pictures for a video).
     */
    private Object livenessCheck(Req r) {
        Store.User u = r.self(0);
        byte[] video = store.files.get("liveness/" + u.id + "/video");
        if (video == null) throw new Fail(400, "no liveness video was uploaded");
        // An empty upload is answered as if the video showed no face.
        if (video.length == 0) throw new Fail(400, "no face was found in the liveness video");
        Color[] colors = {new Color(0x5B8DB8), new Color(0x6AA84F), new Color(0xC27C3A)};
        JsonArray out = new JsonArray();
        for (int i = 1; i <= 3; i++) {
            // When the upload's bytes begin with a PNG or JPEG signature, the same bytes are
            // stored three times. Otherwise three 240×320 pictures are generated, differing only
            // in background colour.
            byte[] img = contentType(video).startsWith("image/") ? video : png(240, 320, colors[i - 1], new Color(0xF1D3B3));
            // These keys overwrite any results from an earlier check.
            store.files.put("liveness/" + u.id + "/result/" + i, img);
            JsonObject l = new JsonObject();
            l.addProperty("link", r.base() + "/files/liveness/" + u.id + "/result/" + i);
            out.add(l);
        }
        return out;
    }

    /**
     * Plain stand-in for reading the ID card: the card fields come from what the server holds for
     * the user's profile (data.json "card" fills what the profile lacks). Needs the card image and
     * the profile picture the real check compares it with.
     */
    private Object identify(Req r) {
        Store.User u = r.self(0);
        int numTries = store.data.getAsJsonObject("config").get("numTries").getAsInt();
        // attempt rises only on the two failures below. Once it reaches numTries, every call gets
        // 429, even when both files are now present. Example: with numTries 3, two missing-card
        // calls and one missing-profile call make the fourth call answer 429.
        if (u.attempt >= numTries) throw new Fail(429, "the card was sent to an operator for validation");
        if (!store.files.containsKey("card/" + u.id)) {
            u.attempt++;
            throw new Fail(400, "no national card image was uploaded");
        }
        if (!store.files.containsKey("profile/" + u.id)) {
            u.attempt++;
            throw new Fail(404, "profile picture not found");
        }
        JsonObject defaults = store.data.getAsJsonObject("card");
        JsonObject card = new JsonObject();
        for (String f : CARD_FIELDS) {
            String v = Store.str(u.profile, f);
            // Stored dates become Jalali text. If conversion fails, jalaliOf gives null, and the
            // value from data.json "card" is used instead.
            if (v != null && (f.equals("birthDate") || f.equals("expireDate"))) v = jalaliOf(u.profile.get(f));
            card.addProperty(f, v != null && !v.trim().isEmpty() ? v : Store.str(defaults, f));
        }
        // The card is kept on the user, so approve can apply it without reading the card again.
        u.card = card;
        return card;
    }

    private static String jalaliOf(JsonElement date) {
        try {
            // A number is taken as epoch milliseconds in the system default zone. A string is cut
            // to its first 10 characters and parsed as an ISO date, so "1990-05-21T00:00:00" gives
            // 1990-05-21.
            LocalDate d = date.getAsJsonPrimitive().isNumber()
                    ? java.time.Instant.ofEpochMilli(date.getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate()
                    : LocalDate.parse(date.getAsString().substring(0, 10));
            return Store.toJalali(d);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Plain stand-in: approving the extracted card data writes it into the profile and marks the user approved. */
    private Object approve(Req r) {
        Store.User u = r.self(0);
        // Any value other than approved=true answers "not approved" with status 200 and changes
        // nothing.
        if (!"true".equals(r.query().get("approved"))) return "not approved";
        // Without an earlier identify call, identify runs now, with its attempt limit and file
        // checks. Its failures reach the client unchanged.
        JsonObject card = u.card != null ? u.card : (JsonObject) identify(r);
        for (String f : CARD_FIELDS) {
            String v = Store.str(card, f);
            if (v == null) continue;
            if (f.equals("birthDate") || f.equals("expireDate")) {
                // The card's Jalali text is turned back into the Gregorian date at midnight and
                // written in the Store.DATE format.
                u.profile.addProperty(f, LocalDateTime.of(Store.fromJalali(v), java.time.LocalTime.MIDNIGHT).format(Store.DATE));
            } else {
                u.profile.addProperty(f, v);
            }
        }
        // The flag is set here at the profile's top level; PUT /users/{id} skips this key, so that
        // route can't change it.
        u.profile.addProperty("approved", true);
        return "approved";
    }

    /**
     * The document-type tree is mirrored recursively. Groups keep their nested documentTypes,
     * leaves get a pages list, and only the four listed keys are copied, when present.
     */
    private JsonArray walletTree(Store.User u, JsonArray types) {
        JsonArray out = new JsonArray();
        for (JsonElement e : types) {
            JsonObject t = e.getAsJsonObject(), o = new JsonObject();
            for (String k : new String[]{"type", "name", "nameFa", "pageCount"}) if (t.has(k)) o.add(k, t.get(k));
            if (t.has("documentTypes")) o.add("documentTypes", walletTree(u, t.getAsJsonArray("documentTypes")));
            else o.add("pages", pages(u, t));
            out.add(o);
        }
        return out;
    }

    private JsonArray pages(Store.User u, JsonObject t) {
        JsonArray out = new JsonArray();
        // An entry without pageCount has no pages.
        if (!t.has("pageCount")) return out;
        JsonObject docType = new JsonObject();
        // Unlike walletTree, every key is added here, so a missing one is stored as JSON null.
        for (String k : new String[]{"type", "name", "nameFa", "pageCount"}) docType.add(k, t.get(k));
        for (int p = 1; p <= t.get("pageCount").getAsInt(); p++) {
            JsonObject page = new JsonObject();
            page.addProperty("page", p);
            // All pages of a type share this one docType object.
            page.add("documentType", docType);
            // Example: pageCount 2 with only page 1 uploaded gives [{page 1, uploaded true}, {page
            // 2, uploaded false}].
            page.addProperty("uploaded", store.files.containsKey("doc/" + u.id + "/" + t.get("type").getAsInt() + "/" + p));
            out.add(page);
        }
        return out;
    }

    /** The pages the user holds of a document type, or of every type under a group. */
    private JsonArray uploadedPages(Store.User u, JsonObject t) {
        JsonArray out = new JsonArray();
        // For a group, the pages of every child type are gathered recursively. For a leaf, only
        // the pages whose file exists are kept.
        if (t.has("documentTypes")) for (JsonElement c : t.getAsJsonArray("documentTypes")) out.addAll(uploadedPages(u, c.getAsJsonObject()));
        else for (JsonElement p : pages(u, t)) if (store.files.containsKey(docKey(u, p.getAsJsonObject()))) out.add(p);
        return out;
    }

    private static String docKey(Store.User u, JsonObject page) {
        // This is the same key layout that upload writes through fileKey:
        // doc/<user>/<type>/<page>.
        return "doc/" + u.id + "/" + page.getAsJsonObject("documentType").get("type").getAsInt() + "/" + page.get("page").getAsInt();
    }

    private void checkPage(int type, int page) {
        JsonObject t = store.documentType(type);
        // A group has no pageCount, so it also counts as not found here.
        if (t == null || !t.has("pageCount")) throw new Fail(404, "document type not found");
        // Pages are numbered from 1. With pageCount 2, page 0 or page 3 gives 400.
        if (page < 1 || page > t.get("pageCount").getAsInt()) throw new Fail(400, "no such page");
    }

    private JsonObject message(Req r) {
        // The message id from the path is parsed on each loop step; a non-numeric id gives 400.
        for (JsonObject m : r.self(0).messages) if (m.get("id").getAsLong() == r.longParam(1)) return m;
        throw new Fail(404, "message not found");
    }

    /**
     * Writable keys are profile/<uid>, card/<uid>, liveness/<uid>/video and
     * doc/<uid>/<type>/<page>. Group 2 holds the uid for profile and card, group 3 for liveness,
     * group 4 for doc, and groups 5 and 6 the type and page.
     */
    private static final Pattern WRITABLE = Pattern.compile("(profile|card)/(\\d+)|liveness/(\\d+)/video|doc/(\\d+)/(\\d+)/(\\d+)");

    /** The store key of a /files/ link; uploads and deletes only to links this server hands out. */
    private String fileKey(Req r, boolean writable) {
        String key = r.param(0);
        Matcher m = WRITABLE.matcher(key);
        // For reads, the path is returned unchanged, so any stored key can be fetched, including
        // liveness results.
        if (!writable) return key;
        if (!m.matches()) throw new Fail(404, "no such upload link");
        // The uid comes from whichever of the three alternatives matched.
        String uid = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
        if (!store.users.containsKey(Long.parseLong(uid))) throw new Fail(404, "user not found");
        // doc keys must also name an existing type and page, checked by checkPage.
        if (m.group(4) != null) checkPage(Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6)));
        return key;
    }

    private Object upload(Req r) {
        String key = fileKey(r, true);
        byte[] file = filePart(r.header("Content-Type"), r.body);
        long limit = key.startsWith("liveness/") ? MAX_VIDEO_BYTES : store.maxUploadBytes;
        // The limit is printed in whole MiB; 64 MiB shows as "64 MB".
        if (file.length > limit) throw new Fail(413, "Maximum upload size exceeded; the limit is " + (limit >> 20) + " MB");
        store.files.put(key, file);
        // The answer is the link where the file is now served.
        return r.base() + "/files/" + key;
    }

    // ---- HTTP plumbing

    private interface Handler {
        /**
         * A handler may return any object Gson can serialize, which becomes the envelope's
         * message, or a Raw, which is sent as it is.
         */
        Object handle(Req r);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean auth;
        final Handler handler;

        Route(String method, Pattern pattern, boolean auth, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.auth = auth;
            this.handler = handler;
        }
    }

    /** An error answer: the status and the envelope's message (text, or an object such as the 428/412 bodies). */
    private static final class Fail extends RuntimeException {
        final int status;
        final JsonElement message;

        Fail(int status, String message) {
            this(status, new JsonPrimitive(message));
        }

        Fail(int status, JsonElement message) {
            // Suppression and stack traces are turned off, since a Fail only carries an answer;
            // the message's JSON text becomes the exception message.
            super(message.toString(), null, false, false);
            this.status = status;
            this.message = message;
        }
    }

    /** A reply outside the Response envelope (files, the OAuth token). */
    private static final class Raw {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers;

        Raw(int status, String contentType, byte[] body, Map<String, String> headers) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.headers = headers;
        }
    }

    /**
     * A path pattern becomes a regex made of quoted literal parts, with one capturing group per
     * placeholder. "/users/{id}/business/{bId}" turns each placeholder into "([^/]+)". "{rest:.+}"
     * uses its own ".+", so it can span slashes. The groups, in order, become r.params.
     */
    private void on(String method, String path, boolean auth, Handler h) {
        StringBuilder re = new StringBuilder();
        Matcher m = Pattern.compile("\\{(\\w+)(?::([^}]+))?}").matcher(path);
        int last = 0;
        while (m.find()) {
            re.append(Pattern.quote(path.substring(last, m.start()))).append('(').append(m.group(2) != null ? m.group(2) : "[^/]+").append(')');
            last = m.end();
        }
        re.append(Pattern.quote(path.substring(last)));
        routes.add(new Route(method, Pattern.compile(re.toString()), auth, h));
    }

    /**
     * One Req is made per exchange. dispatch fills params, and sets userId only for routes that
     * need a token.
     */
    private final class Req {
        final HttpExchange ex;
        final String path;
        final List<String> params = new ArrayList<>();
        final byte[] body;
        Long userId;
        /**
         * Parsed lazily on the first json() call and then reused.
         */
        private JsonObject json;

        Req(HttpExchange ex, byte[] body) {
            this.ex = ex;
            this.path = ex.getRequestURI().getPath();
            this.body = body;
        }

        String param(int i) {
            return params.get(i);
        }

        long longParam(int i) {
            try {
                return Long.parseLong(param(i));
            } catch (NumberFormatException e) {
                throw new Fail(400, "not a number: " + param(i));
            }
        }

        int intParam(int i) {
            return (int) longParam(i);
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        int intHeader(String name) {
            try {
                // A missing header makes trim throw, so it gets the same 400 as a non-number.
                return Integer.parseInt(header(name).trim());
            } catch (RuntimeException e) {
                throw new Fail(400, "header " + name + " is missing or not a number");
            }
        }

        /** The caller's own user, named by path segment i: 403 if not the token's, 404 "user not found" if unknown. */
        Store.User self(int i) {
            return user(longParam(i));
        }

        Store.User selfFromHeader(String name) {
            return user(intHeader(name));
        }

        private Store.User user(long id) {
            // On routes without a token, userId is null and any existing id is accepted.
            if (userId != null && userId != id) throw new Fail(403, "access denied");
            Store.User u = store.users.get(id);
            if (u == null) throw new Fail(404, "user not found");
            return u;
        }

        JsonObject json() {
            if (json == null) {
                try {
                    JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                    // JSON that isn't an object, such as an array or a number, is treated as an
                    // empty object.
                    json = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                } catch (RuntimeException e) {
                    throw new Fail(400, "body is not JSON");
                }
            }
            return json;
        }

        Map<String, String> query() {
            return decodeForm(ex.getRequestURI().getRawQuery());
        }

        Map<String, String> form() {
            return decodeForm(new String(body, StandardCharsets.UTF_8));
        }

        int intQuery(String name, int otherwise) {
            String v = query().get(name);
            try {
                // A missing or empty parameter gives the default.
                return v == null || v.isEmpty() ? otherwise : Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw new Fail(400, name + " is not a number");
            }
        }

        /** "http://<Host header>" */
        String base() {
            String host = header("Host");
            // Without a Host header, the local address and port are used instead.
            return "http://" + (host != null ? host : ex.getLocalAddress().getAddress().getHostAddress() + ":" + port());
        }

        String absolute(String link) {
            return link != null && link.startsWith("/") ? base() + link : link;
        }
    }

    private static Map<String, String> decodeForm(String s) {
        Map<String, String> out = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return out;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            // A pair without '=' gets an empty value. A repeated key keeps its last value, and
            // URLDecoder turns '+' into a space.
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                // The whole body is read up front, before routing.
                body = in.readAllBytes();
            }
            String method = ex.getRequestMethod();
            Req r = new Req(ex, body);
            String query = ex.getRequestURI().getRawQuery();
            // Every request is logged before dispatch, including requests that fail.
            store.requests.add(method + " " + r.path + (query != null ? "?" + query : ""));
            Object result;
            int status = 200;
            Map<String, String> headers = new HashMap<>();
            try {
                result = dispatch(r, method, headers);
            } catch (Fail f) {
                status = f.status;
                // A Fail supplies its status and its message, which is either text or an object.
                result = f.message;
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                // Any other runtime exception becomes a 500, with the exception's toString as the
                // message.
                result = new JsonPrimitive(String.valueOf(e));
            }
            if (result instanceof Raw) {
                Raw raw = (Raw) result;
                // A Raw's own status replaces the one set above.
                status = raw.status;
                if (raw.headers != null) headers.putAll(raw.headers);
                send(ex, status, raw.contentType, raw.body, headers);
                return;
            }
            JsonObject env = new JsonObject();
            // A String result is serialized as a JSON string, and null becomes JSON null.
            env.add("message", result == null ? JsonNull.INSTANCE : gson.toJsonTree(result));
            // "error" appears only for statuses of 400 and above.
            if (status >= 400) env.addProperty("error", reason(status));
            env.addProperty("path", r.path);
            env.addProperty("status", status);
            env.addProperty("date", Store.now());
            send(ex, status, "application/json; charset=utf-8", gson.toJson(env).getBytes(StandardCharsets.UTF_8), headers);
        } finally {
            // The exchange is closed even when sending throws.
            ex.close();
        }
    }

    private Object dispatch(Req r, String method, Map<String, String> headers) {
        String min = store.minimumVersion, version = r.header("version");
        // The version check runs before routing and applies to every path. A request whose version
        // header is below store.minimumVersion gets 426, while requests without the header pass.
        if (min != null && version != null && compareVersions(version, min) < 0) {
            // Example: with minimum "2.0", latest "2.3" and header "1.9", the answer carries
            // version "2.3". If latest were "1.8", it would carry "2.0".
            String target = store.latestVersion == null || compareVersions(store.latestVersion, min) < 0 ? min : store.latestVersion;
            headers.put("downloadLink", r.absolute(store.latestLink));
            headers.put("version", target);
            throw new Fail(426, "an update of the app is required");
        }
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(r.path);
            if (!m.matches()) continue;
            // pathKnown separates "wrong method", which gives 405, from "no such path", which
            // gives 404.
            pathKnown = true;
            if (!route.method.equals(method)) continue;
            // Each group is URL-decoded, so '+' also turns into a space.
            for (int i = 1; i <= m.groupCount(); i++) r.params.add(URLDecoder.decode(m.group(i), StandardCharsets.UTF_8));
            // The token is checked only after path and method match, so an unknown path gives 404
            // even without a token.
            if (route.auth) r.userId = bearerUser(r);
            // All handlers lock on the same store, so only one runs at a time.
            synchronized (store) {
                return route.handler.handle(r);
            }
        }
        throw pathKnown ? new Fail(405, "method not allowed") : new Fail(404, "no such endpoint");
    }

    private long bearerUser(Req r) {
        List<String> values = r.ex.getRequestHeaders().get("Authorization");
        if (values != null) {
            for (String v : values) {
                // The "Bearer " prefix is matched case-insensitively. Each Authorization value is
                // tried, and the first known token wins.
                if (v.regionMatches(true, 0, "Bearer ", 0, 7)) {
                    Long id = store.accessTokens.get(v.substring(7).trim());
                    if (id != null) return id;
                }
            }
        }
        throw new Fail(401, "unauthorized");
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body, Map<String, String> headers) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        for (Map.Entry<String, String> h : headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        // -1 tells HttpExchange there is no body; 0 would mean a chunked body of unknown length.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String reason(int status) {
        switch (status) {
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 412: return "Precondition Failed";
            case 413: return "Payload Too Large";
            case 426: return "Upgrade Required";
            case 428: return "Precondition Required";
            case 429: return "Too Many Requests";
            // Every status not listed, 500 included, gets the text "Error".
            default: return "Error";
        }
    }

    /** Dot-separated numeric parts compared from the left; missing parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        // Example: "1.10" against "1.9" compares 10 with 9 and gives a positive result. "2.0"
        // against "2" gives 0.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            // Everything from the first non-digit on is dropped, so "3rc1" gives 3. A part that
            // starts with a non-digit becomes "", fails to parse and counts as 0.
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D.*", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- files

    /** The part named "file" of a multipart body (else its first part); a body that isn't multipart is the file itself. */
    static byte[] filePart(String contentType, byte[] body) {
        // The boundary may be quoted. A missing or non-multipart Content-Type leaves the body as
        // it is.
        Matcher bm = contentType == null ? null : Pattern.compile("(?i)multipart/.*boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (bm == null || !bm.find()) return body;
        // ISO_8859_1 maps each byte to one character, so offsets stay exact for binary content.
        byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] first = null;
        // the first delimiter has no CRLF before it
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            // start points just past the boundary string. A "--" right after it marks the closing
            // delimiter, which ends the loop.
            int start = pos + delim.length - 2;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) break;
            // The content runs to the next CRLF followed by the boundary, and that CRLF is not
            // part of it.
            int next = indexOf(body, delim, headerEnd + 4);
            if (next < 0) break;
            String partHeaders = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next);
            // A space or ';' must come before name=, so that filename="..." is never taken for a
            // part named file.
            if (Pattern.compile("(?i)[;\\s]name=\"?file\"?(;|\\s|$)").matcher(partHeaders).find()) return content;
            if (first == null) first = content;
            // The +2 skips the CRLF, so pos points at "--boundary" just as it did for the first
            // delimiter.
            pos = next + 2;
        }
        // With no part named file, the first part is used. If no part could be parsed, the whole
        // body is returned.
        return first != null ? first : body;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String contentType(byte[] b) {
        // This checks the PNG signature's leading bytes; JPEG data starts with FF D8.
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 3 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8) return "image/jpeg";
        return "application/octet-stream";
    }

    /** A small picture: a solid background with an oval in the middle. */
    static byte[] png(int w, int h, Color background, Color oval) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, w, h);
        g.setColor(oval);
        // Example: at 240×320, the oval's bounding box starts at (60,64) and is 120×192.
        g.fillOval(w / 4, h / 5, w / 2, h * 3 / 5);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static Color colorOf(String name) {
        // The hue comes from the low 16 bits of the name's hashCode, so a given name always gets
        // the same colour; saturation 0.5, brightness 0.8.
        return Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.5f, 0.8f);
    }
}
