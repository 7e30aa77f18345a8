package com.taltabex.common;

import java.util.HashSet;

// In-app purchases of the tuner: the items the store reports as owned.
public class PurchaseManager {
    private static final HashSet<String> purchasedItems = new HashSet<String>();

    public static boolean IsItemPurchased(String sku) {
        return purchasedItems.contains(sku);
    }
}
