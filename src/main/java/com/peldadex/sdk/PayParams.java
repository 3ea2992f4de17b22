/*
 * A purchase as plain mutable fields, with no checks or defaults: an unset string stays null and
 * an unset number stays zero. Several fields have setters but no getters, so once set they cannot
 * be read back through this class.
 */
package com.peldadex.sdk;

/**
 * One purchase as the game describes it. The game's own order id is what the pay plugin sends as
 * the order id.
 */
public class PayParams {
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * No unit or rounding is fixed here; an unset price reads as 0.0.
     */
    private double price;
    private int buyNum;
    private int coinNum;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private String vip;
    private String payNotifyUrl;
    private String extension;
    /**
     * No setter shares this field's name; setGameOrderId is what writes it.
     */
    private String orderID;
    private String currencyType;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    /**
     * The fields from coinNum through payNotifyUrl can only be written: no getter in this class
     * returns them.
     */
    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getOrderID() {
        return orderID;
    }

    /**
     * Stores the game's id as orderID, so after setGameOrderId("g-42") getOrderID() returns
     * "g-42".
     */
    public void setGameOrderId(String gameOrderId) {
        this.orderID = gameOrderId;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }
}
