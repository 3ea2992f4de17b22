// Stand-in for the MiGame SDK server's pay API (the game's server, which is not here):
// order/createOrder, order/queryOrder and pay/googlepay/validateReceipt, orders kept in memory.
// Requests are read and answered with MiGameApi's helpers. A Google Play receipt is accepted only
// when its signature verifies under googlePay_publicKey (the config's), it names the order's
// product and the order (developerPayload cp_order_id), and its purchase token was not used before.
package gameserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

class MiGamePayApi {

    static final int STATE_CREATED = 1, STATE_PAID = 3;

    static class Order {
        String id;
        long userId;
        int channelId;
        String productId;
        String money;
        long createtime;
        int state = STATE_CREATED;
        String purchaseToken;
    }

    static final Map<String, Order> orders = new HashMap<>();
    private static final Set<String> usedTokens = new HashSet<>();
    private static String googlePayKey;
    private static long nextOrder = 1;

    static void register(GameServer s) {
        try (InputStream in = new FileInputStream(GameServer.CONFIG)) {
            Properties p = new Properties();
            p.load(in);
            googlePayKey = p.getProperty("googlePay_publicKey");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.route("/order/createOrder", MiGameApi.endpoint(new MiGameApi.Endpoint() {
            @Override
            public void handle(HttpExchange ex, JSONObject request) throws Exception {
                if (!MiGameApi.users.containsKey(request.optLong("userId"))) {
                    throw new MiGameApi.Refused(3001, "unknown user");
                }
                Order order = new Order();
                order.id = "MG" + System.currentTimeMillis() + "-" + nextOrder++;
                order.userId = request.getLong("userId");
                order.channelId = request.getInt("channelId");
                order.productId = request.getString("productId");
                order.money = request.optString("money");
                order.createtime = System.currentTimeMillis();
                orders.put(order.id, order);
                MiGameApi.ok(ex, new JSONObject().put("orderId", order.id).put("createtime", order.createtime)
                        .put("extension", request.optString("extension")));
            }
        }));
        s.route("/order/queryOrder", MiGameApi.endpoint(new MiGameApi.Endpoint() {
            @Override
            public void handle(HttpExchange ex, JSONObject request) throws Exception {
                Order order = orders.get(request.optString("orderId"));
                if (order == null || order.userId != request.optLong("userId")) {
                    throw new MiGameApi.Refused(3002, "unknown order");
                }
                MiGameApi.ok(ex, new JSONObject().put("orderId", order.id).put("channelId", order.channelId)
                        .put("state", order.state));
            }
        }));
        s.route("/pay/googlepay/validateReceipt", MiGameApi.endpoint(new MiGameApi.Endpoint() {
            @Override
            public void handle(HttpExchange ex, JSONObject request) throws Exception {
                Order order = orders.get(request.optString("orderId"));
                if (order == null) {
                    throw new MiGameApi.Refused(3002, "unknown order");
                }
                String data = request.optString("signatureData");
                if (!verify(data, request.optString("signature"))) {
                    throw new MiGameApi.Refused(3003, "receipt signature invalid");
                }
                JSONObject purchase = new JSONObject(data);
                String payload = new JSONObject(purchase.optString("developerPayload", "{}")).optString("cp_order_id");
                if (!order.productId.equals(purchase.optString("productId")) || !order.id.equals(payload)) {
                    throw new MiGameApi.Refused(3004, "receipt is not for this order");
                }
                String token = purchase.optString("purchaseToken");
                // the same receipt sent again for its own order is answered as before
                if (!token.equals(order.purchaseToken) && !usedTokens.add(token)) {
                    throw new MiGameApi.Refused(3005, "receipt already used");
                }
                order.purchaseToken = token;
                order.state = STATE_PAID;
                MiGameApi.ok(ex, new JSONObject().put("orderId", order.id).put("state", order.state));
            }
        }));
    }

    private static boolean verify(String data, String signature) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(googlePayKey))));
            s.update(data.getBytes(StandardCharsets.UTF_8));
            return s.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }
}
