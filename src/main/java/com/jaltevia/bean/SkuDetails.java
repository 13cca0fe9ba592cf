package com.jaltevia.bean;

import org.json.JSONObject;

/**
 * The SDK's own copy of a store product, kept in KarmaSDK's price list for the game: the item
 * type and the store's product JSON.
 */
public class SkuDetails {
    private final String itemType;
    private final String originalJson;

    public SkuDetails(String itemType, String originalJson) {
        this.itemType = itemType;
        this.originalJson = originalJson;
    }

    public String getItemType() {
        return itemType;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    /** The product id from the JSON, or "" when it has none. */
    public String getSku() {
        try {
            return new JSONObject(originalJson).optString("productId");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String toString() {
        return "SkuDetails: " + itemType + " " + originalJson;
    }
}
