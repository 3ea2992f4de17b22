/*
 * Pay request record with two factory methods, and the factory used decides how
 * XiaomiSDKMain.PayImp pays. getPayInfo fills every BasePayInfo field from strings and leaves
 * payWay at 0, which sends the order to the SDK's pay call. getOfficePayInfo fills only the role,
 * server and area fields and sets payWay to 1, which opens the game account recharge page instead.
 */
package akdy.com.xiaomisdk;

import akdy.com.loginsdk.BasePayInfo;

import android.util.Log;

public class XiaomiPayInfo extends BasePayInfo {
    /**
     * 0 selects the SDK pay path in PayImp and 1 selects the recharge page; only getOfficePayInfo
     * changes it, to 1.
     */
    public Integer payWay = 0;
    /**
     * Read only on the recharge path (payWay 1).
     */
    public String area;
    /**
     * Values are stored as text without checks. PayImp later parses inBuyNum, inPayStone and
     * inRoleLevel as Integer and inPayMoney as Double, so "6.0" works for money but not for the
     * buy count.
     */
    public static XiaomiPayInfo getPayInfo(String inBuyNum,
                                                     String inPayStone,
                                                     String inRemark,
                                                     String inPayMoney,
                                                     String inProductID,
                                                     String inProductName,
                                                     String inProductDesc,
                                                     String inRoleID,
                                                     String inRoleLevel,
                                                     String inRoleName,
                                                     String inServerCode,
                                                     String inServerName,
                                                     String inVip,
                                                     String inPayNotifyUrl,
                                                     String inGameOrderID,
                                                     String inCurrencyType) {
        Log.d("PeldaDexSDK","执行XiaomiPayInfo方法");
        XiaomiPayInfo xiaomiPayInfo = new XiaomiPayInfo();
        xiaomiPayInfo.buyNum = inBuyNum;
        xiaomiPayInfo.payStone = inPayStone;
        xiaomiPayInfo.remark = inRemark;
        xiaomiPayInfo.payMoney = inPayMoney;
        xiaomiPayInfo.productID = inProductID;
        xiaomiPayInfo.productName = inProductName;
        xiaomiPayInfo.productDesc = inProductDesc;
        xiaomiPayInfo.roleID = inRoleID;
        xiaomiPayInfo.roleLevel = inRoleLevel;
        xiaomiPayInfo.roleName = inRoleName;
        xiaomiPayInfo.serverCode = inServerCode;
        xiaomiPayInfo.serverName = inServerName;
        xiaomiPayInfo.vip = inVip;
        xiaomiPayInfo.payNotifyUrl = inPayNotifyUrl;
        xiaomiPayInfo.gameOrderId = inGameOrderID;
        xiaomiPayInfo.currencyType = inCurrencyType;
        return xiaomiPayInfo;

    }

    /**
     * Product and price fields stay unset, which the recharge path never reads.
     */
    public static XiaomiPayInfo getOfficePayInfo(String inArea, String inRoleName,
                                           String inServerName, String inRoleID, String inServerCode) {
        XiaomiPayInfo xiaomiPayInfo = new XiaomiPayInfo();
        xiaomiPayInfo.roleID = inRoleID;
        xiaomiPayInfo.roleName = inRoleName;
        xiaomiPayInfo.serverCode = inServerCode;
        xiaomiPayInfo.serverName = inServerName;
        xiaomiPayInfo.payWay = 1;
        xiaomiPayInfo.area = inArea;
        return xiaomiPayInfo;
    }
}
