// Stand-in for the PeldaDex server (the game's server, which is not here): user/getToken, which
// turns a MiGame channel login ({"sid","token"} as the MiGame server gave them, checked against
// MiGameApi's accounts) into a PeldaDex user and token, and the report endpoints report/get and
// report/post, which check each report's sign as ParamsUtil makes it and keep the report's data in
// `reports`. Answers are {"state":1,"data":{..}} or {"state":<code>,"msg":..}.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class PeldaDexApi {
    static final String CONFIG = "src/main/assets/peldadex_config.properties";
    /** The secret ParamsUtil signs reports with. */
    private static final String REPORT_SECRET = "APP_SECRET_PLACEHOLDER";

    /** Each report received: "get <ac> <data>" or "post <data>". */
    public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    static final Map<String, String[]> users = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    static String appId;
    private static long nextUserId = 500001;

    static void register(GameServer s) {
        try (InputStream in = new FileInputStream(CONFIG)) {
            Properties p = new Properties();
            p.load(in);
            appId = p.getProperty("PeldaDex_AppID");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        registerAddServer(s);
        s.route("/user/getToken", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> q = GameServer.form(ex.getRequestURI().getRawQuery());
                try {
                    if (!appId.equals(q.get("appID"))) {
                        state(ex, 2, "unknown appID");
                        return;
                    }
                    JSONObject login = new JSONObject(q.get("extension"));
                    String sid = login.optString("sid");
                    synchronized (MiGameApi.class) {
                        MiGameApi.User user = MiGameApi.users.get(Long.parseLong(sid));
                        if (user == null || user.token == null || !user.token.equals(login.optString("token"))) {
                            state(ex, 3, "channel login not verified");
                            return;
                        }
                    }
                    String[] account = token(q.get("channelID") + ":" + sid);
                    GameServer.reply(ex, 200, new JSONObject().put("state", 1).put("data", new JSONObject()
                            .put("userID", account[0]).put("token", account[1]).put("touristAccount", false)).toString());
                } catch (Exception e) {
                    state(ex, 1000, "bad request: " + e);
                }
            }
        });
        s.route("/report/get", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> q = GameServer.form(ex.getRequestURI().getRawQuery());
                if (!signed(q.get("data"), q.get("dIndex"), q.get("dProcTag"), q.get("fromApp"), q.get("ts"), q.get("sign"))) {
                    GameServer.reply(ex, 403, "{\"state\":1001,\"msg\":\"sign error\"}");
                    return;
                }
                reports.add("get " + q.get("ac") + " " + decode(q.get("data")));
                state(ex, 1, "ok");
            }
        });
        s.route("/report/post", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    JSONArray list = new JSONArray(GameServer.body(ex));
                    List<String> received = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject r = list.getJSONObject(i);
                        if (!signed(r.getString("data"), r.get("dIndex").toString(), r.getString("dProcTag"),
                                r.getString("fromApp"), r.get("ts").toString(), r.getString("sign"))) {
                            GameServer.reply(ex, 403, "{\"state\":1001,\"msg\":\"sign error\"}");
                            return;
                        }
                        received.add("post " + decode(r.getString("data")));
                    }
                    reports.addAll(received);
                    state(ex, 1, "ok");
                } catch (Exception e) {
                    GameServer.reply(ex, 400, "{\"state\":1000,\"msg\":\"bad request\"}");
                }
            }
        });
    }

    /** Each role added by user/addServer: its query (userId, roleId, roleName, serverCode, ..). */
    public static final List<Map<String, String>> addedRoles = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /**
     * user/addServer (PeldaDexProxy.addServer): a new role on a game server, recorded in addedRoles
     * when the userId and token are those of a logged-in user.
     */
    static void registerAddServer(GameServer s) {
        s.route("/user/addServer", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> q = GameServer.form(ex.getRequestURI().getRawQuery());
                if (!appId.equals(q.get("appID"))) {
                    state(ex, 2, "unknown appID");
                    return;
                }
                if (!loggedIn(q.get("userId"), q.get("token"))) {
                    state(ex, 3, "user not logged in");
                } else if (q.get("roleId") == null || q.get("serverCode") == null) {
                    state(ex, 1000, "roleId and serverCode are required");
                } else {
                    addedRoles.add(q);
                    state(ex, 1, "ok");
                }
            }
        });
    }

    /** The PeldaDex account of a channel user: its user id and a new token. */
    static synchronized String[] token(String channelUser) {
        String[] account = users.get(channelUser);
        if (account == null) {
            account = new String[] {String.valueOf(nextUserId++), null};
            users.put(channelUser, account);
        }
        account[1] = new BigInteger(128, random).toString(16);
        return account.clone();
    }

    /** Whether the user id and token are those of a logged-in user. */
    static synchronized boolean loggedIn(String userId, String token) {
        for (String[] account : users.values()) {
            if (account[0].equals(userId) && account[1].equals(token)) {
                return true;
            }
        }
        return false;
    }

    /** The md5 of the text, 32 lowercase hex digits. */
    static String md5(String text) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, md5));
    }

    private static boolean signed(String data, String dIndex, String dProcTag, String fromApp, String ts, String sign) {
        try {
            // as ParamsUtil.getSign builds it: no "=" after dProcTag, the secret appended
            String text = "data=" + data + "&dIndex=" + dIndex + "&dProcTag" + dProcTag + "&fromApp=" + fromApp
                    + "&ts=" + ts + REPORT_SECRET;
            return md5(text).equals(sign);
        } catch (Exception e) {
            return false;
        }
    }

    private static String decode(String data) {
        return new String(Base64.getUrlDecoder().decode(data), StandardCharsets.UTF_8);
    }

    private static void state(HttpExchange ex, int state, String msg) throws IOException {
        GameServer.reply(ex, 200, "{\"state\":" + state + ",\"msg\":" + JSONObject.quote(msg) + "}");
    }
}
