// Stand-in for the platform account service (channel 13) that PFHttpHelper posts to: accounts and
// sessions in memory. Form fields as PFHttpHelper sends them (account, password md5, newPassword
// md5, appid, area); answers {code, msg, data} with the codes PFHttpHelper maps to pf_tips texts
// (5002 no such account, 6018 wrong password, 6066 account already registered).
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PlatformAccountApi {

    /** account -> {uid, password md5} */
    private static final Map<String, String[]> accounts = new HashMap<String, String[]>();
    /** uid -> session of its last login */
    public static final Map<String, String> sessions = new HashMap<String, String>();

    static void register(GameServer s) {
        s.route("/account/register", handler(new Action() {
            public String run(Map<String, String> f) {
                if (accounts.containsKey(f.get("account"))) {
                    return fail(6066, "account exists");
                }
                String uid = String.valueOf(1300000 + accounts.size() + 1);
                accounts.put(f.get("account"), new String[]{uid, f.get("password")});
                return "{\"code\":0,\"msg\":\"ok\",\"data\":{\"uid\":\"" + uid + "\"}}";
            }
        }));
        s.route("/account/login", handler(new Action() {
            public String run(Map<String, String> f) {
                String[] user = accounts.get(f.get("account"));
                if (user == null) {
                    return fail(5002, "no such account");
                }
                if (!user[1].equals(f.get("password"))) {
                    return fail(6018, "wrong password");
                }
                String session = UUID.randomUUID().toString();
                sessions.put(user[0], session);
                return "{\"code\":0,\"msg\":\"ok\",\"data\":{\"uid\":\"" + user[0] + "\",\"session\":\"" + session
                        + "\",\"name\":\"" + f.get("account") + "\"}}";
            }
        }));
        s.route("/account/modifyPassword", handler(new Action() {
            public String run(Map<String, String> f) {
                String[] user = accounts.get(f.get("account"));
                if (user == null) {
                    return fail(5002, "no such account");
                }
                if (!user[1].equals(f.get("password"))) {
                    return fail(6018, "wrong password");
                }
                user[1] = f.get("newPassword");
                return "{\"code\":0,\"msg\":\"ok\",\"data\":{}}";
            }
        }));
    }

    private interface Action {
        String run(Map<String, String> form);
    }

    private static String fail(int code, String msg) {
        return "{\"code\":" + code + ",\"msg\":\"" + msg + "\"}";
    }

    private static HttpHandler handler(final Action action) {
        return new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String answer;
                synchronized (accounts) {
                    answer = action.run(GameServer.form(GameServer.body(ex)));
                }
                GameServer.reply(ex, 200, answer);
            }
        };
    }
}
