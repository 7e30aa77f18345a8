/*
 * Tracks owned in-app items in a static set shared by all instances, which IsItemPurchased reads.
 * StartSetup must run first: it stores the listener, marks each listed item owned or not from the
 * store's purchase list, and passes the first item's price to the app. StartItemPurchase records
 * the pending item and passes the store's result to HandleActivityResult, which also accepts
 * results forwarded from an activity. On success or already-owned, the item is added; otherwise
 * purchaseFailureMessage is set and the listener hears of the failure.
 */
package com.taltabex.common;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.PlayStore;
import com.taltabex.diapason.DiapasonApp;

import java.util.HashSet;
import java.util.List;

// In-app purchases of the tuner: the items the store reports as owned, their price and the purchase flow.
public class PurchaseManager {
    private static final String TAG = "PurchaseManager";
    /**
     * The only request code HandleActivityResult accepts; other codes are left to the caller.
     */
    private static final int PURCHASE_REQUEST = 10001;
    public static final int PURCHASED = 1;
    /**
     * Static, so ownership outlasts Dispose and new PurchaseManager objects.
     */
    private static final HashSet<String> purchasedItems = new HashSet<String>();
    /**
     * Text of the latest failure; replaced on each failure and never cleared.
     */
    public static String purchaseFailureMessage = "";

    private PurchaseListener listener = null;
    /**
     * Item whose result is awaited; while it is null, HandleActivityResult ignores results.
     */
    private String pendingSku = null;

    public interface PurchaseListener {
        void OnItemPurchaseStateChange(String sku, int purchaseState);
        void OnPurchaseFailed(String sku, String message);
    }

    public static boolean IsItemPurchased(String sku) {
        return purchasedItems.contains(sku);
    }

    // Asks the store which of the items are owned and what the first one costs.
    public void StartSetup(Activity activity, PurchaseListener listener, List<String> skus, String base64PublicKey) {
        this.listener = listener;
        List<String> owned = PlayStore.GetPurchases();
        for (String sku : skus) {
            String price = PlayStore.GetPrice(sku);
            // Only the first item in skus sets the price, and only when the store returned one.
            if (price != null && sku.equals(skus.get(0)))
                DiapasonApp.SetPrice(price);
            // Owned items fire the listener; items not owned are removed without a callback.
            if (owned.contains(sku)) {
                purchasedItems.add(sku);
                listener.OnItemPurchaseStateChange(sku, PURCHASED);
            } else {
                purchasedItems.remove(sku);
            }
        }
    }

    public void StartItemPurchase(Activity activity, String sku) {
        // Without StartSetup there is no listener, so the failure is recorded but no callback
        // runs.
        if (listener == null) {
            purchaseFailureMessage = "Billing not set up";
            Log.e(TAG, purchaseFailureMessage);
            return;
        }
        // Set just before the result is handled, which clears it again.
        pendingSku = sku;
        // the store answers the purchase flow with its result data, whose response code decides
        HandleActivityResult(PURCHASE_REQUEST, Activity.RESULT_OK, PlayStore.Purchase(sku));
    }

    // True when the result belongs to a purchase flow started here.
    public boolean HandleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_REQUEST || pendingSku == null)
            return false;
        String sku = pendingSku;
        // Cleared before handling, so each result is used only once.
        pendingSku = null;
        // Missing data counts as the user cancelling; data without a response code counts as OK.
        int response = data == null ? PlayStore.RESULT_USER_CANCELED : data.getIntExtra(PlayStore.RESPONSE_CODE, PlayStore.RESULT_OK);
        // Already-owned counts as success whatever the result code, so RESULT_CANCELED with that
        // response still adds the item.
        if ((resultCode == Activity.RESULT_OK && response == PlayStore.RESULT_OK) || response == PlayStore.RESULT_ITEM_ALREADY_OWNED) {
            purchasedItems.add(sku);
            if (listener != null)
                listener.OnItemPurchaseStateChange(sku, PURCHASED);
        } else {
            purchaseFailureMessage = PlayStore.ResponseText(response) + " (response " + response + ", item " + sku + ")";
            Log.e(TAG, purchaseFailureMessage);
            if (listener != null)
                listener.OnPurchaseFailed(sku, purchaseFailureMessage);
        }
        return true;
    }

    /**
     * Only this object's listener and pending item are dropped; ownership stays in the static set.
     */
    public void Dispose() {
        listener = null;
        pendingSku = null;
    }
}
