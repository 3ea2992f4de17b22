package akdy.com.loginsdk;

/**
 * Plain holder passed to ILoginSDKMain.Pay and CheckPay. Every field is a String, amount and
 * quantity included.
 */
public class BasePayInfo {
    //游戏订单号
    public String gameOrderId;
    //支付金额
    public String payMoney;
    //货币种类
    public String currencyType;
    //角色ID
    public String roleID;
    //角色名
    public String roleName;
    //角色等级
    public String roleLevel;
    //VIP
    public String vip;
    //服务器代码
    public String serverCode;
    //服务器名称
    public String serverName;
    //商品ID
    public String productID;
    //商品名称
    public String productName;
    //商品描述
    public String productDesc;
    //购买数量
    public String buyNum;
    //支付币
    public String payStone;
    //回调地址
    public String payNotifyUrl;
    //用户ID
    public String userID;
    //你只管传
    public String remark;
}
