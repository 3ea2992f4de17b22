/*
 * Parses one product listing from JSON text at construction and keeps the raw text for toString.
 * Missing keys become empty strings or zero through optString and optLong, while malformed JSON
 * makes the constructor throw JSONException.
 */
package com.xiaomi.mgp.sdk.plugins.pay.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public class SkuDetails {
	/**
	 * Item category supplied by the caller, held apart from mType, which comes from the JSON
	 * "type" key.
	 */
	String mItemType;
	String mSku;
	String mType;
	String mPrice;
	String mTitle;
	String mDescription;
	String mCurrency;
	/**
	 * Price in millionths of the currency unit, so 1990000 reads as 1.99 in mCurrency.
	 */
	long mPirceAmountMicros;
	String mJson;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		this("inapp", jsonSkuDetails);
	}

	public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
		mItemType = itemType;
		mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        mType = o.optString("type");
        mPrice = o.optString("price");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
        mCurrency = o.optString("price_currency_code");
        mPirceAmountMicros = o.optLong("price_amount_micros");
    }

	public String getSku() { return mSku; }
	public String getType() { return mType; }
	public String getPrice() { return mPrice; }
	public String getTitle() { return mTitle; }
	public String getDescription() { return mDescription; }
	public String getCurrency(){return mCurrency;}
	public long getPirceAmountMicros(){return mPirceAmountMicros;}
	
	

	@Override
	public String toString() {
		return "SkuDetails:" + mJson;
	}
}
