/*
 * An order result with write-only fields: the setters fill order id, product id, product name and
 * extension, no getter reads them back, and unset fields stay null.
 */
package com.peldadex.sdk;

/**
 * An order result handed to the game (recharge page results).
 */
public class PeldaDexOrder {
    private String orderID;
    private String productID;
    private String productName;
    private String extension;

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
