// Stand-in for the MiGame SDK server's account API (the game's server, which is not here):
// user/login (a channel login, and the login with a saved session), user/queryAccountBind and
// user/platformAccountBind, accounts kept in memory. It reads a request as HttpSender sends it: a
// JSON envelope {appid, timestamp, nonce, sdkVersion, data, sign} whose "data" is the request JSON
// encrypted with the server's public key, envelope and request each signed (SHA256withRSA over the
// other fields sorted by key as k=v&k=v) with the client's private key. It answers as HttpSender
// reads it: {code, desc, data}, code 1 for success, "data" encrypted with the client's public key.
// The reading and answering helpers are package-level for the other MiGame APIs of this server.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.crypto.Cipher;

/**
 * All state is static and shared by every endpoint, and register must run before any request is
 * handled, since it loads the appid that readRequest compares each envelope against.
 */
class MiGameApi {

    /** The halves of the build's key pairs that only the server holds. */
    static final String SERVER_PRIVATE_KEY = "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQC7u7/ZHAKvuFe0N5SzRPU7ZcfiIc2Gpy3BOas1OU66nvA56vP9VBrnMBNFU1YHeXQShT8v4bI2XlDmreifjzAD4Gk2H7We0zxE/lfS3C0jhhMKbOWjyijmAqoSJUGC2EnoBS78KI/s4xx8T+S0fReoaTtu0+D1zbEbhyejubjGHEAhusNhuTi36TdN4sPjJpOyaZHQ2euhezpEOv/l8SIMAd2QiPbWgbLZrTUaUfccF2NIoHJ0uOqxLR1nmFIUZgRQ7Zcp41j1QF9Pl/n1F+WDtmsN2pZQOoknJGqKbDRJg0xpcqGG8DBZ3k/JzjyIOvmrEiFfOW76Az/Gy/dKPaRHFfKOSWOReiMQBkpg2AUf9XfARB5yDhYudcgsmPLGiIbiyUDpL5yKsp4JmBe7OKhmNJw2r0mfJmaDN0fJic1CXs2gKsEPSmNxJ2QUvdnZExMlLkJ1hvxv9ITfCc6AWu0DyD3s4CbZxI6TbGT9MAJH4obOccwhhtgdX5C57MKjb/CW/uED5dF0IHkKymxoR1KNn0Fg7Iu2oRqELZqVp/KohoT9emQxS9775F9+ju+1Dssl6LZ8dZCJ5fzxONprRRBaGXaeWo6hCHm90+CgF5JO4wKMcNfauFmMMVZD/Fhj7fGDhD8tZYzUcEC7/fz76WMI/tBIszf7q94udL8n4LXAbZgDGBgro+AMPUNDmGU7JdnvivaMGRBDcrhPJUD+LPwr2SmkSq7cFGGz2jMTapnAIvPQ6zkcYZ0Cr/NX0FvvSkH1RO+K4IWZGQhSX1lTc8L5tQIKeTf3WhdWRxlNu/xAGXMn4X9VYWGgQ2ToRSN8Z9GyTfBmJsaYG0zNDVL88VTS9pBEaBu5+ROvw9sz3rWIqTWMjj4+0SoAXSUkOjVcNdFqg9/ssmJQD4ez4m7EjSRNw3XaFrGSWqhFDMEgE7XVNeyWLo8aLg612zINuzJSgfCaj5o0VRGTQ5yiJsOHubs+UbL/1loHboCQo71SvzsHkPG8JRfsKLnzDQn+zDg4w7UanEBIGGm75Pecx9ZvZlbEwLFKiM/X7S8jX01hm5BEnTsNT+PwpMCAU25cPUBpPUUtZjnXw47EXg3M5n7VGwLmEWKflfq7kA5OuSYpJkjxwNbOqjW8z8NmHp3Sohi2m7Q0eC2oEuVdgAwOZ08Jmw2vToF7e0+aSv7LRLs/HjbGzwTEFk4KcihPKqXGrw3LvEriwMylNjXKoY+JpSHXMrm2WiDUHQvPt9XXiO941bZCjr+zxMpQJ/3tmB6mBtsrCYtu/4blLvSG5dOgM78k/fYA9vI1Rswb9iFAYKXbg00A/cx/SBsBBUFjw5voaA2TJNOkHBOTX5FhvKNqtWDcJeL63EERYUdLgYhJEeBXF7zpKY4DpQEEQ/GCkRH2rRQb0PcekATrq9Ib4O4Hu8KzUfT0az8pZkwsd9r1fmMhMyy6a2w9oFYrwjz1Y0fjiglfXgIy+DgPLt2pad3rdtlq+QZc84vgSUKZi95eo2I0bmzHm0oI49rwRhBcNbsFWn/ljQse8dN31DhsgyGe/1Lfw9R+OeWsoy2MJnjrsL==";
    /**
     * The server's own private key decrypts each request's "data". The client's public key checks
     * both signatures and encrypts each answer's "data", so only the client can read it.
     */
    static final String CLIENT_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtn+2kOfliLJ3jIvISmqiWOzvEHbnm4MtUq9HBGPY4EoO+IGQxkB6tkKc7vjbPs7TpYxe1rY6tPeE9eXEfDcCfvAPHa3pYgynGgPAOFkJXFCx3GrkNAuUVhOnndKmRelmLxpjToUogHT2BkNolj9OM0OeDrEom8UNRV/ELUz6pU+EwRfkIP7zepI6NwNnrDnP2V8EGKSdX+61RF2eR9v2RqcrYC1vPsa0JXl3A+lFJzIEmecjeqYhXOw/u7AkrG7LlDVW1PUsbtiIPkJUDw6xt6MsLhrv2IXQxDqv3/dUWC38oCuNwGsQBFgz/XvfqWDMAHSPZN7JZRVwl0TWekd92wIDAQAB";

    /** A request the server refuses, with the code and desc it answers. */
    static class Refused extends Exception {
        /**
         * Goes into the answer's "code" field; the HTTP status stays 200 either way.
         */
        final int code;

        Refused(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    /** One endpoint, given the decrypted and checked request. */
    interface Endpoint {
        void handle(HttpExchange ex, JSONObject request) throws Exception;
    }

    /**
     * token is null until the first login, and each login replaces it. bound maps a channelId to
     * that channel's uid for this account.
     */
    static class User {
        long id;
        String token;
        String username;
        String channelUsername;
        final Map<Integer, String> bound = new HashMap<>();
    }

    /**
     * Package-level so the other APIs of this server can look accounts up by MiGame id. accounts
     * is keyed "channelId:uid", for example "13:abc".
     */
    static final Map<Long, User> users = new HashMap<>();
    private static final Map<String, User> accounts = new HashMap<>();
    /**
     * Every nonce seen since the server started; none is ever removed, so a nonce works once per
     * process.
     */
    private static final Set<String> nonces = new HashSet<>();
    private static final SecureRandom random = new SecureRandom();
    /**
     * Stays 0 until register reads the config.
     */
    private static long appid;
    private static long nextUserId = 100001;

    static void register(GameServer s) {
        try (InputStream in = new FileInputStream(GameServer.CONFIG)) {
            Properties p = new Properties();
            p.load(in);
            // A missing or non-numeric appid throws NumberFormatException out of register, and so
            // out of GameServer.start.
            appid = Long.parseLong(p.getProperty("appid"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.route("/user/login", endpoint(new Endpoint() {
            @Override
            public void handle(HttpExchange ex, JSONObject request) throws Exception {
                // A request with a token is a saved-session login and gets 2004 if that token is
                // stale. Otherwise the channel login is verified and creates the account the first
                // time.
                User user = request.has("token") ? session(request) : channelAccount(request, true);
                // Issuing a fresh token on every login makes the previous token fail session()
                // from then on.
                user.token = newToken();
                ok(ex, new JSONObject().put("appid", appid).put("userId", user.id).put("token", user.token)
                        .put("username", user.username).put("channelUsername", user.channelUsername));
            }
        }));
        s.route("/user/queryAccountBind", endpoint(new Endpoint() {
            @Override
            public void handle(HttpExchange ex, JSONObject request) throws Exception {
                JSONArray list = new JSONArray();
                // One entry per bound channel, in HashMap order; "userId" carries the channel's
                // uid, not the MiGame id.
                for (Map.Entry<Integer, String> e : session(request).bound.entrySet()) {
                    list.put(new JSONObject().put("channelId", e.getKey()).put("userId", e.getValue()));
                }
                ok(ex, new JSONObject().put("bindlist", list));
            }
        }));
        s.route("/user/platformAccountBind", endpoint(new Endpoint() {
            @Override
            public void handle(HttpExchange ex, JSONObject request) throws Exception {
                // An unknown or absent userId (optLong gives 0, and ids start at 100001) is
                // refused with 2003.
                User user = users.get(request.optLong("userId"));
                if (user == null) {
                    throw new Refused(2003, "unknown user");
                }
                // If the account already has this channel, the || short-circuits to 2002.
                // Otherwise channelAccount first verifies the extension (2001 if not) and then
                // finds any account that already owns this channel uid.
                if (user.bound.containsKey(request.optInt("channelId")) || channelAccount(request, false) != null) {
                    throw new Refused(2002, "this channel account is already bound");
                }
                // A missing extension or uid makes getString throw JSONException, which the
                // endpoint wrapper answers as code 1000.
                String uid = request.getJSONObject("extension").getString("uid");
                user.bound.put(request.getInt("channelId"), uid);
                accounts.put(request.getInt("channelId") + ":" + uid, user);
                // Answers with the account's current token rather than a new one, so the client's
                // session stays valid.
                ok(ex, new JSONObject().put("userId", user.id).put("token", user.token).put("username", user.username));
            }
        }));
    }

    /** The account of the request's userId, when its token is the one last given out. */
    static User session(JSONObject request) throws Refused {
        User user = users.get(request.optLong("userId"));
        // Only the exact token from the latest login or bind answer passes; an account that has
        // never logged in has a null token and always fails.
        if (user == null || user.token == null || !user.token.equals(request.optString("token"))) {
            throw new Refused(2004, "token expired");
        }
        return user;
    }

    /**
     * The account of the channel user in "extension" (uid and session, as the channel plugin gave
     * them; a platform account's session must be the one the account service gave that uid); a
     * channel user seen for the first time gets a new account when create is set.
     */
    private static User channelAccount(JSONObject request, boolean create) throws Refused {
        JSONObject ext = request.optJSONObject("extension");
        String uid = ext == null ? "" : ext.optString("uid");
        // && binds tighter than ||, so the request is refused if uid or session is empty, or if
        // channel 13's session differs from the one PlatformAccountApi issued for that uid. For
        // any other channel, any non-empty session passes. A null extension gives uid "", so
        // ext.optString is never reached on null.
        if (uid.isEmpty() || ext.optString("session").isEmpty() || request.optInt("channelId") == 13
                && !ext.optString("session").equals(PlatformAccountApi.sessions.get(uid))) {
            throw new Refused(2001, "channel login not verified");
        }
        int channelId = request.optInt("channelId");
        // With create false, this gives the owning account or null, which platformAccountBind uses
        // as an "already taken" check.
        User user = accounts.get(channelId + ":" + uid);
        if (user == null && create) {
            user = new User();
            // The first account is 100001 with username "mg100001", the next is 100002, and so on.
            user.id = nextUserId++;
            user.username = "mg" + user.id;
            // Falls back to the uid when the channel gave no name.
            user.channelUsername = ext.optString("name", uid);
            user.bound.put(channelId, uid);
            users.put(user.id, user);
            accounts.put(channelId + ":" + uid, user);
        }
        return user;
    }

    private static String newToken() {
        // 128 random bits in hex; leading zeros are dropped, so a token can be shorter than 32
        // characters.
        return new java.math.BigInteger(128, random).toString(16);
    }

    /** Reads, checks and decrypts the request, runs the endpoint and answers its refusal if any. */
    static HttpHandler endpoint(final Endpoint endpoint) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // One request at a time across every endpoint built here, since users, accounts
                // and nonces are plain HashMaps and HashSets shared between them.
                synchronized (MiGameApi.class) {
                    try {
                        endpoint.handle(ex, readRequest(GameServer.body(ex)));
                    } catch (Refused r) {
                        // A Refused from readRequest or from the endpoint keeps its own code.
                        // Anything else, such as a JSONException from a missing field or an
                        // IllegalStateException from encrypt, becomes 1000.
                        fail(ex, r.code, r.getMessage());
                    } catch (Exception e) {
                        fail(ex, 1000, "bad request: " + e);
                    }
                }
            }
        };
    }

    /**
     * The envelope signature is checked first, then appid, then nonce, then decryption and the
     * inner signature. A request that fails after the nonce step has still used up its nonce, so
     * resending it gives 1003.
     */
    static JSONObject readRequest(String body) throws Refused {
        try {
            JSONObject envelope = new JSONObject(body);
            if (!verify(envelope)) {
                throw new Refused(1001, "sign error");
            }
            // optLong gives 0 for a missing appid, which is refused unless the config's appid is
            // 0.
            if (envelope.optLong("appid") != appid) {
                throw new Refused(1002, "unknown appid");
            }
            // Set.add returns false for a nonce already seen, which marks a replay.
            if (!nonces.add(envelope.getString("nonce"))) {
                throw new Refused(1003, "repeated request");
            }
            // The plain request carries its own sign field and is checked the same way as the
            // envelope.
            JSONObject request = new JSONObject(decrypt(envelope.getString("data")));
            if (!verify(request)) {
                throw new Refused(1001, "sign error");
            }
            return request;
        } catch (JSONException e) {
            // Catches unparsable JSON and a missing nonce or data field.
            throw new Refused(1000, "bad request: " + e.getMessage());
        }
    }

    static void ok(HttpExchange ex, JSONObject data) throws IOException {
        try {
            // An answer without data carries the literal string "null" unencrypted, as fail does.
            answer(ex, new JSONObject().put("code", 1).put("desc", "success")
                    .put("data", data == null ? "null" : encrypt(data.toString())));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    static void fail(HttpExchange ex, int code, String desc) throws IOException {
        try {
            answer(ex, new JSONObject().put("code", code).put("desc", desc).put("data", "null"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void answer(HttpExchange ex, JSONObject reply) throws IOException {
        GameServer.reply(ex, 200, reply.toString());
    }

    /**
     * Drops sign, sorts the remaining keys and joins them as k=v with &; for example {b:2, a:"x",
     * sign:…} signs "a=x&b=2". Values are appended through toString, so a nested object is signed
     * as its JSON text.
     */
    static boolean verify(JSONObject params) {
        try {
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = params.keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
            // Removes the element "sign" from the list (remove(Object)), not an index.
            keys.remove("sign");
            Collections.sort(keys);
            StringBuilder text = new StringBuilder();
            for (String key : keys) {
                text.append(text.length() > 0 ? "&" : "").append(key).append('=').append(params.get(key));
            }
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(CLIENT_PUBLIC_KEY)));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(key);
            signature.update(text.toString().getBytes(StandardCharsets.UTF_8));
            // A missing sign, bad Base64 or key error lands in the catch and counts as a failed
            // check, never as an exception.
            return signature.verify(Base64.getDecoder().decode(params.getString("sign")));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Any failure becomes an IllegalStateException, which inside an endpoint is answered as code
     * 1000.
     */
    static String encrypt(String text) {
        try {
            Key key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(CLIENT_PUBLIC_KEY)));
            return Base64.getEncoder().encodeToString(rsa(Cipher.ENCRYPT_MODE, key, text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Any failure, including bad Base64 or a wrong-size block, is answered as 1001.
     */
    static String decrypt(String base64) throws Refused {
        try {
            Key key = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(SERVER_PRIVATE_KEY)));
            return new String(rsa(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Refused(1001, "cannot decrypt data");
        }
    }

    private static byte[] rsa(int mode, Key key, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        // The modulus length in bytes, rounded up. PKCS#1 v1.5 padding takes 11 bytes of each
        // block, so plaintext is cut into size-11 pieces, while each ciphertext block is exactly
        // size bytes. For a 2048-bit modulus, 256 and 245: 600 plaintext bytes become pieces of
        // 245, 245 and 110, giving 768 bytes out. Decrypting those 768 bytes splits them into
        // three blocks of 256.
        int size = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
        int block = mode == Cipher.ENCRYPT_MODE ? size - 11 : size;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Empty input skips the loop and gives empty output.
        for (int i = 0; i < input.length; i += block) {
            out.write(cipher.doFinal(input, i, Math.min(block, input.length - i)));
        }
        return out.toByteArray();
    }
}
