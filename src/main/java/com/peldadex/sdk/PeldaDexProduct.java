package com.peldadex.sdk;

/**
 * A store product as the pay channel priced it; the game receives these fields as JSON.
 */
public class PeldaDexProduct {
    private String productId;
    private String productTitle;
    private String priceFormatted;
    /**
     * The amount is kept as a string, like the formatted price, so no number conversion happens in
     * this class.
     */
    private String priceAmount;
    private String priceCurrencyCode;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public void setPriceFormatted(String priceFormatted) {
        this.priceFormatted = priceFormatted;
    }

    public void setPriceAmount(String priceAmount) {
        this.priceAmount = priceAmount;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }
}
