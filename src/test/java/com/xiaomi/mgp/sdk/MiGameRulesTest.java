/*
 * Checks SDK rules that sit below its screens. PluginParams must build the configured plugin
 * objects from the plugin list. HttpSender must sign, encrypt and post a request that the server
 * accepts once and only unmodified. DBManagerOperation must keep pay-success retry records and
 * order records in the local database. The request test posts through HttpSender and then replays
 * the captured body with a plain HttpURLConnection helper, so the replay and tamper checks bypass
 * the SDK. The table checks turn rows into strings sorted by order_id through the rows helper.
 */
package com.xiaomi.mgp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.db.DBManagerOperation;
import com.xiaomi.mgp.sdk.db.base.BaseDBManagerOperation;
import com.xiaomi.mgp.sdk.db.helper.DatabaseTableHelper;
import com.xiaomi.mgp.sdk.plugins.util.PluginParams;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.PropertiesUtils;
import com.xiaomi.mgp.sdk.utils.RSAHelper;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.StampUtils;

import gameserver.GameServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

public class MiGameRulesTest extends MiGameTestBase {

    @Test
    public void pluginParamsMakeTheConfiguredPluginOfEveryType() throws Exception {
        // The expected classes come from the bundled plugin asset, narrowed to the codes listed in
        // the LOGIN_TYPES, PAY_TYPES and SHARE_TYPES config values.
        JSONObject plugins = PropertiesUtils.obtainAssetsPlugin(host, "osdk_plugins.json");
        PluginParams loaded = MiGameSdk.getInstance().getPluginParams();
        assertNamed(plugins.getJSONArray("loginPlugin"), "LOGIN_TYPES", loaded.getUserPlugins());
        assertNamed(plugins.getJSONArray("payPlugin"), "PAY_TYPES", loaded.getPayPlugins());
        assertNamed(plugins.getJSONArray("sharePlugin"), "SHARE_TYPES", loaded.getSharePlugins());

        String visitor = "com.xiaomi.mgp.sdk.plugins.login.VisitorLogin";
        // Code 77 is not among the configured login types, so only the plugin for code 100 is
        // built even though both entries name the same class.
        PluginParams unlisted = new PluginParams(new JSONObject().put("payPlugin", new JSONArray())
                .put("sharePlugin", new JSONArray()).put("loginPlugin", new JSONArray()
                        .put(new JSONObject().put("code", 100).put("name", visitor))
                        .put(new JSONObject().put("code", 77).put("name", visitor))));
        assertEquals(Collections.singleton(100), unlisted.getUserPlugins().keySet());
    }

    private static void assertNamed(JSONArray entries, String types, Map<Integer, ?> loaded) throws Exception {
        // Integer.parseInt below takes each comma-separated piece as is, so a config written as
        // "100, 9" would throw NumberFormatException on the space.
        List<String> typeList = Arrays.asList(MiGameSdk.getInstance().getParams().getString(types).split(","));
        Map<Integer, String> named = new HashMap<>();
        for (int i = 0; i < entries.length(); i++) {
            named.put(entries.getJSONObject(i).getInt("code"), entries.getJSONObject(i).getString("name"));
        }
        Map<Integer, String> expected = new HashMap<>();
        // A configured code missing from the asset maps to null here, which no loaded plugin can
        // match, so the assertion fails for it.
        for (String type : typeList) {
            expected.put(Integer.parseInt(type), named.get(Integer.parseInt(type)));
        }
        Map<Integer, String> made = new HashMap<>();
        // Each loaded plugin is reduced to its runtime class name, so the check compares which
        // class was made for each code, not its state.
        for (Map.Entry<Integer, ?> e : loaded.entrySet()) {
            made.put(e.getKey(), e.getValue().getClass().getName());
        }
        assertEquals(types, expected, made);
    }

    @Test
    public void aSignedEncryptedRequestIsReadByTheServerOnceAndOnlyUnchanged() throws Exception {
        next();
        final List<String> bodies = new ArrayList<>();
        GameServer server = GameServer.start();
        String capture = "capture" + System.nanoTime();
        // The capture route records each raw body and answers code 7, which HttpSender reports
        // through onFailed together with the server's desc text.
        server.route("/" + capture, ex -> {
            bodies.add(GameServer.body(ex));
            GameServer.reply(ex, 200, "{\"code\":7,\"desc\":\"captured\"}");
        });
        JSONObject params = new JSONObject().put("appid", 1000231).put("channelId", 1).put("userName", "")
                .put("timestamp", StampUtils.timestamp()).put("nonce", StampUtils.randstamp(UrlPath.getInstance().login()))
                .put("extension", channelData("g-" + System.nanoTime()));
        // encStr runs before sending. In the captured envelope, appid and sdkVersion stay readable
        // and channelId appears only inside the encrypted data field.
        SignUtils.encStr(params);
        HttpListener listener = new HttpListener() {
            public void onSuccess(int code, JSONObject data, String message) { events.add("success " + code); }
            public void onFailed(int code, String message) { events.add("failed " + code + " " + message); }
        };
        HttpSender.sendSynPost(server.baseUrl() + capture, params, listener);
        assertEquals("failed 7 captured", next());
        // unencrypted, a body's text goes as UTF-8
        HttpSender.sendSynPost(server.baseUrl() + capture, new JSONObject().put("name", "\u5c0f\u7c73"), listener, false);
        assertEquals("failed 7 captured", next());
        assertEquals("\u5c0f\u7c73", new JSONObject(bodies.get(1)).getString("name"));

        JSONObject envelope = new JSONObject(bodies.get(0));
        assertEquals(1000231, envelope.getLong("appid"));
        assertEquals(1, envelope.getInt("sdkVersion"));
        assertFalse(envelope.getString("data").contains("channelId"));
        // Replaying the captured envelope straight to user/login gives code 1 and data that the
        // client's private key decrypts. The identical second post gets 1003, and changing the
        // signed nonce gets 1001.
        JSONObject reply = post(server.baseUrl() + "user/login", envelope);
        assertEquals(1, reply.getInt("code"));
        JSONObject data = new JSONObject(RSAHelper.decryptByPrivateKey(reply.getString("data"),
                MiGameSdk.getInstance().getClientPrivateKey()));
        assertTrue(data.getLong("userId") > 0);
        assertEquals("the same request again", 1003, post(server.baseUrl() + "user/login", envelope).getInt("code"));
        envelope.put("nonce", "changed-" + System.nanoTime());
        assertEquals("a field changed after signing", 1001, post(server.baseUrl() + "user/login", envelope).getInt("code"));
    }

    /**
     * Writes the JSON as UTF-8 and reads the whole reply; the \A delimiter makes Scanner.next
     * return the full stream as one token. getInputStream throws on an error status, so this suits
     * only replies sent with a success status.
     */
    private static JSONObject post(String url, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    @Test
    public void localRecordsCountTheirRetriesPerOrderAndGoAfterTheFourth() throws Exception {
        // recordPaySuccess stores the channel, a try count starting at 0 and the JSON per order
        // id; the quote in o'1 checks that such an id is stored and matched like any other.
        DBManagerOperation.recordPaySuccess("o'1", 1, new JSONObject().put("orderId", "o'1"));
        DBManagerOperation.recordPaySuccess("o2", 1, new JSONObject().put("orderId", "o2"));
        for (int i = 0; i < 3; i++) {
            DBManagerOperation.updatePaySuccessRecordTryCount("o'1");
        }
        assertEquals("{o'1=1 3 {\"orderId\":\"o'1\"}, o2=1 0 {\"orderId\":\"o2\"}}",
                rows(DBManagerOperation.queryAllSendPaySuccessRecord(), "channel_id", "try_count", "post_json"));
        // The fourth increment takes o'1 past 3 tries, after which the query no longer lists it;
        // with o2 deleted, the result is empty.
        DBManagerOperation.updatePaySuccessRecordTryCount("o'1");
        DBManagerOperation.deletePaySuccessRecordByOrderid("o2");
        assertEquals("{}", rows(DBManagerOperation.queryAllSendPaySuccessRecord()));

        // saveOrderCreated starts the state and the query count at 0. updateOrderRecord sets the
        // state and adds one to the count, as a=3 1 shows, and an unknown id changes nothing.
        DBManagerOperation.saveOrderCreated("a", 0);
        DBManagerOperation.saveOrderCreated("b", 0);
        DBManagerOperation.updateOrderRecord("a", 3);
        DBManagerOperation.updateOrderRecord("missing", 3);
        BaseDBManagerOperation db = BaseDBManagerOperation.getBaseDBManagerOperation(new DatabaseTableHelper(host));
        ArrayList<String> columns = new ArrayList<>(Arrays.asList("order_id", "order_state_code", "order_query_count"));
        assertEquals("{a=3 1, b=0 0}", rows(db.findByAll("mgp_order_table", columns), "order_state_code", "order_query_count"));
        // A precise lookup needs every column in the map to match, so order a with state 0 finds
        // nothing now that its state is 3.
        Map<String, String> where = new HashMap<>();
        where.put("order_id", "a");
        where.put("order_state_code", "0");
        assertEquals("{}", rows(db.allPrecisionFindByIdList("mgp_order_table", where, columns)));
        DBManagerOperation.deleteOrderRecord("a");
        assertEquals("{b=0 0}", rows(db.findByAll("mgp_order_table", columns), "order_state_code", "order_query_count"));
    }

    /** Rows by order_id, each as its other columns' values. */
    private static String rows(List<Map<String, String>> found, String... columns) {
        // The TreeMap sorts by order_id so the string is stable; with no columns given each value
        // is empty, and rows sharing an order_id collapse to the last one.
        Map<String, String> rows = new TreeMap<>();
        for (Map<String, String> row : found) {
            StringBuilder values = new StringBuilder();
            for (String column : columns) {
                values.append(values.length() > 0 ? " " : "").append(row.get(column));
            }
            rows.put(row.get("order_id"), values.toString());
        }
        return rows.toString();
    }
}
