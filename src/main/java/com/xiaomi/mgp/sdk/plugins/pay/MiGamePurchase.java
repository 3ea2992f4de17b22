/*
 * Read-only record of a purchase: channel, order id, product id, product name and time. Fields are
 * set only by the constructors, and no setters exist. It is Parcelable through CREATOR and the
 * Parcel constructor. It does not override equals, so two instances are equal only when they are
 * the same object.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import android.os.Parcel;
import android.os.Parcelable;

public class MiGamePurchase implements Parcelable{


    private int channelId; //渠道ID
    private String orderId; //订单号
    private String productId; //商品ID
    private String productName; //商品名称
    private long createtime; //订单时间

    public MiGamePurchase (int channelId, String orderId, String productId, String productName, long createtime){
        this.channelId = channelId;
        this.orderId = orderId;
        this.productId = productId;
        this.productName = productName;
        this.createtime = createtime;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId(){
        return productId;
    }

    public String getProductName(){
        return productName;
    }

    public long getCreatetime(){
        return createtime;
    }


    //////////////////////parcelable////////////////////////////
    protected MiGamePurchase(Parcel in) {
        // Reads in the order writeToParcel writes: an int, three strings, then a long. Both sides
        // must change together.
        channelId = in.readInt();
        orderId = in.readString();
        productId = in.readString();
        productName = in.readString();
        createtime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor above.
        dest.writeInt(channelId);
        dest.writeString(orderId);
        dest.writeString(productId);
        dest.writeString(productName);
        dest.writeLong(createtime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a purchase through the Parcel constructor; newArray gives an empty array of the
     * requested size.
     */
    public static final Creator<MiGamePurchase> CREATOR = new Creator<MiGamePurchase>() {
        @Override
        public MiGamePurchase createFromParcel(Parcel in) {
            return new MiGamePurchase(in);
        }

        @Override
        public MiGamePurchase[] newArray(int size) {
            return new MiGamePurchase[size];
        }
    };

}
