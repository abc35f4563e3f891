/*
 * Holds one purchase as the billing service delivered it. The raw JSON and its signature are kept
 * unchanged, while the constructor parses the JSON once and caches productId, developerPayload and
 * autoRenewing. Missing fields become an empty string or false through optString and optBoolean;
 * text that is not a JSON object throws JSONException.
 */
package com.zalvenex.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: its JSON and signature.
 */
public class Purchase {
    String mItemType;
    String mOriginalJson;
    String mSignature;
    /**
     * This is the key under which Inventory stores the purchase, so two purchases with the same
     * productId replace each other there.
     */
    String mSku;
    String mDeveloperPayload;
    boolean mIsAutoRenewing;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        JSONObject o = new JSONObject(mOriginalJson);
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mIsAutoRenewing = o.optBoolean("autoRenewing");
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public boolean isAutoRenewing() {
        return mIsAutoRenewing;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
