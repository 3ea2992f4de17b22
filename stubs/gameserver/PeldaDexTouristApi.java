// Stand-in for the PeldaDex server's tourist and privacy endpoints (the game's server, which is not
// here), on PeldaDexApi's accounts: user/canTouristLogin and user/touristLogin (a visitor id's
// account is users["tourist:<uniqueIdentify>"]), user/touristBind (the tourist's account becomes the
// verified channel user's, the visitor id is used up) and the privacy submission (a JSON body signed
// by its md5, the user's current token). Answers are {"state":1,..} or {"state":<code>,"msg":..}.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PeldaDexTouristApi {
    /** The operator's switch: whether this server lets visitors log in as tourists. */
    public static volatile boolean touristLoginOpen = true;
    /** The user ids whose privacy agreement was received. */
    public static final Set<String> privacyAgreed = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> boundVisitors = Collections.synchronizedSet(new HashSet<String>());

    static void register(GameServer s) {
        s.route("/user/canTouristLogin", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> q = GameServer.form(ex.getRequestURI().getRawQuery());
                String refusal = refusal(q);
                reply(ex, refusal == null ? "{\"state\":1}" : refusal);
            }
        });
        s.route("/user/touristLogin", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> q = GameServer.form(ex.getRequestURI().getRawQuery());
                String refusal = refusal(q);
                if (refusal != null) {
                    reply(ex, refusal);
                    return;
                }
                reply(ex, login(PeldaDexApi.token("tourist:" + q.get("uniqueIdentify")), true));
            }
        });
        s.route("/user/touristBind", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> q = GameServer.form(ex.getRequestURI().getRawQuery());
                try {
                    String refusal = refusal(q);
                    JSONObject login = new JSONObject(q.get("extension"));
                    String sid = login.optString("sid");
                    String channelUser = q.get("channelID") + ":" + sid;
                    synchronized (MiGameApi.class) {
                        MiGameApi.User user = MiGameApi.users.get(Long.parseLong(sid));
                        if (refusal == null && (user == null || user.token == null || !user.token.equals(login.optString("token")))) {
                            refusal = state(3, "channel login not verified");
                        }
                    }
                    synchronized (PeldaDexApi.class) {
                        String[] tourist = PeldaDexApi.users.get("tourist:" + q.get("uniqueIdentify"));
                        if (refusal == null && (tourist == null || !tourist[0].equals(q.get("userId")))) {
                            refusal = state(6, "not the tourist of this visitor id");
                        } else if (refusal == null && PeldaDexApi.users.containsKey(channelUser)) {
                            refusal = state(7, "the channel account already has a game account");
                        }
                        if (refusal != null) {
                            reply(ex, refusal);
                            return;
                        }
                        PeldaDexApi.users.put(channelUser, PeldaDexApi.users.remove("tourist:" + q.get("uniqueIdentify")));
                        boundVisitors.add(q.get("uniqueIdentify"));
                    }
                    reply(ex, login(PeldaDexApi.token(channelUser), false));
                } catch (Exception e) {
                    reply(ex, state(1000, "bad request: " + e));
                }
            }
        });
        s.route("/scorpio-msg/api/msg/privacy/v1/user", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String body = GameServer.body(ex);
                String signature = GameServer.form(ex.getRequestURI().getRawQuery()).get("signature");
                try {
                    if (!PeldaDexApi.md5(body).equals(signature)) {
                        reply(ex, state(1001, "sign error"));
                        return;
                    }
                    JSONObject agreement = new JSONObject(body);
                    String userId = agreement.getString("userId");
                    if (!PeldaDexApi.appId.equals(agreement.getString("appId"))) {
                        reply(ex, state(2, "unknown appID"));
                        return;
                    }
                    if (!PeldaDexApi.loggedIn(userId, agreement.getString("token"))) {
                        reply(ex, state(3, "token not valid"));
                        return;
                    }
                    privacyAgreed.add(userId);
                    reply(ex, "{\"state\":1}");
                } catch (Exception e) {
                    reply(ex, state(1000, "bad request: " + e));
                }
            }
        });
    }

    /** Why a tourist request is refused, as the answer to send, or null. */
    private static String refusal(Map<String, String> q) {
        if (!PeldaDexApi.appId.equals(q.get("appID"))) {
            return state(2, "unknown appID");
        } else if (!touristLoginOpen) {
            return state(4, "tourist login is closed");
        } else if (q.get("uniqueIdentify") == null || q.get("uniqueIdentify").isEmpty()) {
            return state(5, "no visitor id");
        } else if (boundVisitors.contains(q.get("uniqueIdentify"))) {
            return state(5, "visitor id already bound");
        }
        return null;
    }

    /** The answer for a logged-in account: its user id and token (both digits or hex). */
    private static String login(String[] account, boolean tourist) {
        return "{\"state\":1,\"data\":{\"userID\":\"" + account[0] + "\",\"token\":\"" + account[1]
                + "\",\"touristAccount\":" + tourist + "}}";
    }

    private static String state(int state, String msg) {
        return "{\"state\":" + state + ",\"msg\":" + JSONObject.quote(msg) + "}";
    }

    private static void reply(HttpExchange ex, String text) throws IOException {
        GameServer.reply(ex, 200, text);
    }
}
