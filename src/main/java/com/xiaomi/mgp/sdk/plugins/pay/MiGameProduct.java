/*
 * Plain holder of one product's id, title and price fields, filled through setters and read
 * through getters; nothing is checked, so any field stays null until it is set.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

/**
 * A store product as the pay plugin reports it.
 */
public class MiGameProduct {

    private String productId;
    private String productTitle;
    /**
     * Display text for the price; priceAmount and priceCurrencyCode keep the amount and the
     * currency apart, all three as strings that are never parsed here.
     */
    private String priceFormatted;
    private String priceAmount;
    private String priceCurrencyCode;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public String getPriceFormatted() {
        return priceFormatted;
    }

    public void setPriceFormatted(String priceFormatted) {
        this.priceFormatted = priceFormatted;
    }

    public String getPriceAmount() {
        return priceAmount;
    }

    public void setPriceAmount(String priceAmount) {
        this.priceAmount = priceAmount;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }
}
