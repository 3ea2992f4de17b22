/*
 * Mutable order record passed into GooglePay.pay, which reads its product id, order id and money.
 * It is Parcelable, so it can be written into a Parcel and rebuilt by CREATOR. Equality and hash
 * code depend on orderId alone.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import android.os.Parcel;
import android.os.Parcelable;

public class MiGameOrder implements Parcelable{

    private int stateCode;
    private String orderId;
    private long createtime;
    private String productId;
    private String productName;
    private String productDesc;
    private String quantity;
    /**
     * Kept as a string; GooglePay copies it into the success JSON unchanged.
     */
    private String money;
    private String extraInfo;

    private String cpOrderId; // CP订单号
    private String cpTransparent; // CP自定义字段
    private String extension; // 预留字段
    private String currencyType; // 货币类型
    private int channelId; //渠道标示

    public MiGameOrder(){

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one side without the
     * other shifts every later field, for example productId would be read as orderId.
     */
    protected MiGameOrder(Parcel in) {
        orderId = in.readString();
        createtime = in.readLong();
        productId = in.readString();
        productName = in.readString();
        productDesc = in.readString();
        quantity = in.readString();
        money = in.readString();
        extraInfo = in.readString();
        cpOrderId = in.readString();
        cpTransparent = in.readString();
        extension = in.readString();
        currencyType = in.readString();
        channelId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor: a string, a long, ten strings, then an
        // int.
        dest.writeString(orderId);
        dest.writeLong(createtime);
        dest.writeString(productId);
        dest.writeString(productName);
        dest.writeString(productDesc);
        dest.writeString(quantity);
        dest.writeString(money);
        dest.writeString(extraInfo);
        dest.writeString(cpOrderId);
        dest.writeString(cpTransparent);
        dest.writeString(extension);
        dest.writeString(currencyType);
        dest.writeInt(channelId);
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long sdkTime) {
        this.createtime = sdkTime;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getMoney() {
        return money;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getCpTransparent() {
        return cpTransparent;
    }

    public void setCpTransparent(String cpTransparent) {
        this.cpTransparent = cpTransparent;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }


    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if(object == null || getClass() != object.getClass()) {
            return false;
        } else {
            MiGameOrder order = (MiGameOrder)object;
            // Orders with the same orderId are equal even if every other field differs, and two
            // orders with null ids are equal.
            return this.orderId != null? this.orderId.equals(order.orderId): order.orderId == null;
        }
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only orderId; a null id hashes to 0.
        return this.orderId != null? this.orderId.hashCode(): 0;
    }


    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires a static CREATOR field; here it rebuilds an order through the Parcel
     * constructor.
     */
    public static final Creator<MiGameOrder> CREATOR = new Creator<MiGameOrder>() {
        @Override
        public MiGameOrder createFromParcel(Parcel in) {
            return new MiGameOrder(in);
        }

        @Override
        public MiGameOrder[] newArray(int size) {
            return new MiGameOrder[size];
        }
    };
}
