package com.xiaomi.mgp.sdk.plugins.pay.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Product details and owned (not yet consumed) purchases, by product id, as IabHelper queried them.
 */
public class Inventory {
    /**
     * Filled by IabHelper from this package; the getters return null for an id not in the maps.
     */
    Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    /**
     * Only purchases with a valid signature are put in this map.
     */
    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }
}
