// Stand-in for the app's web server (the API under the app's web root, not reachable here): a small
// HTTP server on the loopback address that serves the content list, the user records and phone
// verification codes the way utils.HTTPApi calls them. Phone sign-in is a plain stand-in: saving a
// user the server does not know creates it, and addUser makes a signed-in user.
package com.valnelor.host.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valnelor.earphonesetup.utils.HTTPApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

/**
 * Routes, under {@link #root()}: GET video, GET user?userId=, POST user (a UserInfo as JSON),
 * POST phone/code {countryId, phone}, POST phone/check {countryId, phone, code}. Every reply is
 * {"code", "msg", "data"} with code 0 on success.
 */
public class ApiServer {

    private static final int OK = 0;
    private static final int BAD_PHONE = 400;
    private static final int WRONG_CODE = 401;
    private static final int NO_USER = 404;

    private final HttpServer server;
    private final JSONArray videos;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private int nextUserId = 10001;

    private ApiServer() throws IOException {
        try {
            videos = new JSONArray(new String(Files.readAllBytes(new File(assetsDir(), "json/video.json").toPath()),
                    StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("json/video.json", e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    /**
     * Starts a server on a free port and points HTTPApi at it (system property
     * HTTPApi.API_ROOT_PROPERTY).
     */
    public static ApiServer start() throws IOException {
        ApiServer apiServer = new ApiServer();
        System.setProperty(HTTPApi.API_ROOT_PROPERTY, apiServer.root());
        return apiServer;
    }

    /** Stops the server; HTTPApi's calls then fail as with no network (while the setting stays). */
    public void stop() {
        server.stop(0);
    }

    public String root() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort() + "/api/";
    }

    /** The stored content list; changes show in the next GET video. */
    public synchronized JSONArray videos() {
        return videos;
    }

    /** The stored user, or null. */
    public synchronized JSONObject user(String userId) {
        return users.get(userId);
    }

    /** A new user record (the sign-in stand-in); its text is what the app keeps as "UserInfo". */
    public synchronized JSONObject addUser(String account) {
        try {
            JSONObject user = new JSONObject().put("userId", String.valueOf(nextUserId++))
                    .put("account", account).put("userName", account).put("nickeName", account);
            users.put(user.getString("userId"), user);
            return user;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The verification code last sent to the number and not used yet, or null. */
    public synchronized String code(int countryId, String phone) {
        return codes.get(countryId + " " + phone);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        String route = exchange.getRequestMethod() + " " + path;
        JSONObject reply;
        try {
            synchronized (this) {
                switch (route) {
                    case "GET video":
                        reply = reply(OK, "ok", videos);
                        break;
                    case "GET user":
                        JSONObject user = users.get(query(exchange, "userId"));
                        reply = user == null ? reply(NO_USER, "no such user", null) : reply(OK, "ok", user);
                        break;
                    case "POST user":
                        reply = reply(OK, "ok", saveUser(body(exchange)));
                        break;
                    case "POST phone/code":
                        reply = sendCode(body(exchange));
                        break;
                    case "POST phone/check":
                        reply = checkCode(body(exchange));
                        break;
                    default:
                        exchange.sendResponseHeaders(404, -1);
                        exchange.close();
                        return;
                }
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Merges the given fields into the stored user; an unknown or missing userId makes a new user. */
    private JSONObject saveUser(JSONObject given) throws JSONException {
        JSONObject user = users.get(given.optString("userId"));
        if (user == null) {
            user = addUser(given.optString("account"));
        }
        for (String key : new String[]{"account", "userName", "nickeName", "phone"}) {
            if (given.has(key))
                user.put(key, given.get(key));
        }
        return user;
    }

    private JSONObject sendCode(JSONObject request) throws JSONException {
        int countryId = request.getInt("countryId");
        String phone = request.optString("phone");
        if (!phone.matches("[0-9]{5,15}"))
            return reply(BAD_PHONE, "bad phone number", null);
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(countryId + " " + phone, code);
        System.out.println("[server] verification code for +" + countryId + " " + phone + ": " + code);
        return reply(OK, "ok", null);
    }

    /** A right code is used up; a wrong one keeps the sent code valid. */
    private JSONObject checkCode(JSONObject request) throws JSONException {
        String key = request.getInt("countryId") + " " + request.optString("phone");
        String code = codes.get(key);
        if (code == null || !code.equals(request.optString("code")))
            return reply(WRONG_CODE, "wrong verification code", null);
        codes.remove(key);
        return reply(OK, "ok", null);
    }

    private static JSONObject reply(int code, String msg, Object data) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).put("data", data == null ? JSONObject.NULL : data);
    }

    private static JSONObject body(HttpExchange exchange) throws IOException, JSONException {
        try (InputStream in = exchange.getRequestBody()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                if (parts.length == 2 && parts[0].equals(name))
                    return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** The app's assets, as the test configuration names them for Robolectric. */
    private static File assetsDir() throws IOException {
        Properties config = new Properties();
        try (InputStream in = ApiServer.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
            if (in != null)
                config.load(in);
        }
        return new File(config.getProperty("android_merged_assets", "src/main/assets"));
    }
}
