/*
 * Keeps two kinds of per-order records through one shared static database object: pay results
 * waiting to be sent (mgp_pay_table, counted by try_count) and created orders being polled
 * (mgp_order_table, counted by order_query_count). init must run before any other method, because
 * each of them goes through the field it sets. Each record is saved with a count of 0. Each update
 * call then reads the matching rows and either raises the count or, once it has reached 3, deletes
 * the record.
 */
package com.xiaomi.mgp.sdk.db;

import android.content.ContentValues;
import android.content.Context;

import com.xiaomi.mgp.sdk.db.base.BaseDBManagerOperation;
import com.xiaomi.mgp.sdk.db.base.DataBaseTypeEnum;
import com.xiaomi.mgp.sdk.db.helper.DatabaseTableHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DBManagerOperation {
    /**
     * Null until init is called, so calling any other method first throws NullPointerException.
     */
    private static BaseDBManagerOperation sBaseDBManagerOperation;

    public static void init(Context context) {
        // The application context is passed rather than the caller's, so the helper kept in a
        // static field does not keep a short-lived context such as an Activity alive.
        DatabaseTableHelper databaseTableHelper = new DatabaseTableHelper(context.getApplicationContext());
        sBaseDBManagerOperation = BaseDBManagerOperation.getBaseDBManagerOperation(databaseTableHelper);
    }

    /**
     * 保存支付成功记录，发送次数初始为0
     *
     * @param orderId   订单id
     * @param channelId 渠道id
     * @param payResult 要发送的支付结果
     */
    public static void recordPaySuccess(String orderId, int channelId, JSONObject payResult) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("order_id", orderId);
        contentValues.put("channel_id", channelId);
        // The pay result is stored as JSON text and comes back as a string in post_json.
        contentValues.put("post_json", payResult.toString());
        contentValues.put("try_count",0);
        sBaseDBManagerOperation.save("mgp_pay_table", contentValues);
    }

    /**
     * 按订单id删除支付成功记录
     *
     * @param orderId 订单id
     */
    public static void deletePaySuccessRecordByOrderid(String orderId) {
        Map<String, String> where = new HashMap<>();
        where.put("order_id", orderId);
        // The map holds a single condition, so every row whose order_id equals the given id is
        // deleted.
        sBaseDBManagerOperation.deleteAnd("mgp_pay_table", where);
    }

    /**
     * 查询所有支付成功记录的订单
     *
     * @return 每条记录的列名到值的映射
     */
    public static ArrayList<Map<String,String>> queryAllSendPaySuccessRecord() {
        ArrayList<String> requestColumnsList= new ArrayList<>();
        requestColumnsList.add("order_id");
        requestColumnsList.add("channel_id");
        requestColumnsList.add("post_json");
        requestColumnsList.add("try_count");
        // Each row comes back as a map of these four columns to string values, so try_count must
        // be parsed by the caller.
        return sBaseDBManagerOperation.findByAll("mgp_pay_table",requestColumnsList);
    }

    /**
     * 更新一次支付成功记录的发送次数，次数达到3次时删除该记录。
     *
     * @param orderId 订单id
     */
    public static void updatePaySuccessRecordTryCount(String orderId) {
        Map<String, String> idList = new HashMap();
        idList.put("order_id", orderId);
        ArrayList<String> requestColumnsList= new ArrayList<>();
        requestColumnsList.add("order_id");
        requestColumnsList.add("try_count");
        // If no row matches this order_id, the loop does nothing and no record is created.
        ArrayList<Map<String, String>> values = sBaseDBManagerOperation.allPrecisionFindByIdList("mgp_pay_table", idList, requestColumnsList);
        for (Map<String, String> recordMap : values) {
            // Integer.parseInt throws if try_count is missing or not numeric.
            int tryCount = Integer.parseInt(recordMap.get("try_count"));
            String orderIdT = recordMap.get("order_id");
            // A record saved with 0 is raised to 1, 2 and 3 by three calls. The fourth call finds
            // 3 and deletes it.
            if (tryCount>= 3) {
                //发送次数过了，删除订单，不发了。
                deletePaySuccessRecordByOrderid(orderIdT);
            } else {
                tryCount++;
                ContentValues contentValues = new ContentValues();
                contentValues.put("try_count", tryCount);
                // order_id is included because addOrUpdate is given that column, typed as a
                // string, as the key of the row to write.
                contentValues.put("order_id", orderId);
                sBaseDBManagerOperation.addOrUpdate("mgp_pay_table", "order_id", contentValues,DataBaseTypeEnum.STRING);
            }
        }
    }




    /**
     * 保存创建订单成功记录，
     * @param orderId 订单id
     * @param stateCode 轮询订单状态状态码
     */
    public static void saveOrderCreated(String orderId,int stateCode) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("order_id", orderId);
        contentValues.put("order_state_code", stateCode);
        contentValues.put("order_query_count",0);
        sBaseDBManagerOperation.save("mgp_order_table", contentValues);
    }


    /**
     * Uses the same count-then-delete scheme as updatePaySuccessRecordTryCount, but on
     * mgp_order_table, and each increment also overwrites the stored state code with stateCode.
     */
    public static void updateOrderRecord(String orderId,int stateCode) {
        Map<String, String> idList = new HashMap();
        idList.put("order_id", orderId);
        ArrayList<String> requestColumnsList= new ArrayList<>();
        requestColumnsList.add("order_id");
        requestColumnsList.add("order_state_code");
        requestColumnsList.add("order_query_count");
        ArrayList<Map<String, String>> values = sBaseDBManagerOperation.allPrecisionFindByIdList("mgp_order_table", idList, requestColumnsList);
        for (Map<String, String> recordMap : values) {
            int qCount = Integer.parseInt(recordMap.get("order_query_count"));
            String orderIdT = recordMap.get("order_id");
            // The stateCode passed on the call that deletes the record is never stored.
            if (qCount >= 3) {
                //查询次数过了，删除订单记录。
                deleteOrderRecord(orderIdT);
            } else {
                qCount++;
                ContentValues contentValues = new ContentValues();
                contentValues.put("order_id", orderId);
                contentValues.put("order_query_count",qCount);
                contentValues.put("order_state_code", stateCode);
                sBaseDBManagerOperation.addOrUpdate("mgp_order_table", "order_id", contentValues,DataBaseTypeEnum.STRING);
            }
        }
    }

    /**
     * Removes every mgp_order_table row with the given order id.
     */
    public static void deleteOrderRecord(String orderId) {
        Map<String, String> where = new HashMap<>();
        where.put("order_id", orderId);
        sBaseDBManagerOperation.deleteAnd("mgp_order_table", where);
    }

}
