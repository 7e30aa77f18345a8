// Stand-in for the Google Play store's billing service: nothing can be paid here, so no item is owned and every purchase flow ends unpaid; only test code may mark an item owned or list a price.
package com.android.vending.billing;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlayStore {
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String PRODUCT_ID = "productId";
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private static final Set<String> owned = new HashSet<String>();
    private static final Map<String, String> prices = new HashMap<String, String>();

    // For test code only: what a paid purchase or a listed product would leave in the store.
    public static void SetOwned(String sku, boolean isOwned) {
        if (isOwned)
            owned.add(sku);
        else
            owned.remove(sku);
    }

    public static void SetPrice(String sku, String price) {
        prices.put(sku, price);
    }

    // The items the signed-in account owns.
    public static List<String> GetPurchases() {
        return new ArrayList<String>(owned);
    }

    // The formatted price of a listed item, null when the item is not listed.
    public static String GetPrice(String sku) {
        return prices.get(sku);
    }

    // Runs the purchase flow and returns its result data. No payment can be made here, so a flow for an item
    // not owned yet ends as cancelled by the user.
    public static Intent Purchase(String sku) {
        Intent result = new Intent();
        result.putExtra(PRODUCT_ID, sku);
        result.putExtra(RESPONSE_CODE, owned.contains(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_USER_CANCELED);
        return result;
    }

    public static String ResponseText(int response) {
        switch (response) {
            case RESULT_OK: return "OK";
            case RESULT_USER_CANCELED: return "Purchase canceled, no payment was made";
            case RESULT_ITEM_UNAVAILABLE: return "Item unavailable";
            case RESULT_ITEM_ALREADY_OWNED: return "Item already owned";
            default: return "Store error";
        }
    }
}
