package com.taltabex.studio;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PlayStore;
import com.taltabex.common.PrefManager;
import com.taltabex.songtree.SongtreeApi;

import java.util.List;

/**
 * The studio's subscriptions (level 1 Standard, 2 Extended, 3 Suite), its in-app products and the
 * levels unlocked by an activation code, as the Play store reports them.
 */
public class PurchaseManagerStudio {
	public interface PurchaseListener {
		void OnInventoryRefreshed(PurchaseManagerStudio studio, boolean isSubscriptionServiceFree, String messageForError, boolean checkLoggedIfSubscribed);
		void OnItemPurchaseStateChange(String messageForSuccess, boolean nowPurchased);
		void OnPurchaseFailed(String messageForError, String errorDetails);
		void OnPurchaseSuccessNotLogged();
		void OnBillingSetupFailed(PurchaseManagerStudio purchaseManagerStudio);
	}

	static final int PURCHASE_REQUEST_CODE = 11111;
	static final String PROMO_LEVEL_PREF = "promo_code_level";

	private PurchaseListener listener = null;
	private List<String> owned = null;
	private String pendingSku = null;

	protected String GetSkuForLevel(int level) {
		return new String[] { "", "subscription_standard", "subscription_extended", "subscription_suite" }[level];
	}

	protected String GetSkuForInapp(int which) {
		return "inapp_product_" + which;
	}

	public void StartSetup(Activity activity, PurchaseListener listener) {
		this.listener = listener;
		RefreshInventory(true);
	}

	public void Dispose() {
		pendingSku = null;
	}

	/** Reads what the account owns, then tells the listener. */
	void RefreshInventory(boolean checkLoggedIfSubscribed) {
		owned = PlayStore.GetPurchases();
		listener.OnInventoryRefreshed(this, true, null, checkLoggedIfSubscribed);
	}

	public void VerifyExistingSubscriptions(Activity activity) {
		if (listener != null) RefreshInventory(false);
	}

	/** A level is held through its subscription or a higher one, or through an activation code. */
	boolean HasLevel(int level) {
		if (PrefManager.LoadInt(PROMO_LEVEL_PREF, 0) >= level) return true;
		for (int l = level; l <= 3; l++)
			if (owned != null && owned.contains(GetSkuForLevel(l))) return true;
		return false;
	}

	public boolean HasLevelOne() {
		return HasLevel(1);
	}

	public boolean HasLevelTwo() {
		return HasLevel(2);
	}

	public boolean HasLevelThree() {
		return HasLevel(3);
	}

	/** Called once the licence server's signed answer has been checked. */
	public void SetPromoCodeActive(int level, String account, String code) {
		PrefManager.SaveInt(PROMO_LEVEL_PREF, level);
		PrefManager.SaveString("promo_code_account", account);
		PrefManager.SaveString("promo_code", code);
		if (listener != null) listener.OnItemPurchaseStateChange("PromoCode", true);
	}

	public String GetSubscriptionPrice(int level) {
		String price = PlayStore.GetPrice(GetSkuForLevel(level));
		return price == null ? "" : price;
	}

	public String GetPriceForInappPurchase(int which) {
		String price = PlayStore.GetPrice(GetSkuForInapp(which));
		return price == null ? "" : price;
	}

	public void PurchaseLevel(int level) {
		Purchase(GetSkuForLevel(level));
	}

	public void PurchaseInappProduct(Activity activity, int which) {
		Purchase(GetSkuForInapp(which));
	}

	/** Runs the store's purchase flow; its result data comes back through HandleActivityResult. */
	void Purchase(String sku) {
		if (listener == null) return;
		pendingSku = sku;
		// the result data's response code decides
		HandleActivityResult(PURCHASE_REQUEST_CODE, Activity.RESULT_OK, PlayStore.Purchase(sku));
	}

	public boolean HandleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != PURCHASE_REQUEST_CODE || pendingSku == null) return false;
		String sku = pendingSku;
		pendingSku = null;
		int response = data == null ? PlayStore.RESULT_USER_CANCELED : data.getIntExtra(PlayStore.RESPONSE_CODE, PlayStore.RESULT_OK);
		if ((resultCode == Activity.RESULT_OK && response == PlayStore.RESULT_OK) || response == PlayStore.RESULT_ITEM_ALREADY_OWNED) {
			owned = PlayStore.GetPurchases();
			if (!owned.contains(sku)) owned.add(sku);
			listener.OnItemPurchaseStateChange(sku, true);
			// A subscription belongs with a Songtree account: one not signed in is asked to.
			if (!SongtreeApi.HaveUserToken()) listener.OnPurchaseSuccessNotLogged();
		} else {
			listener.OnPurchaseFailed(sku, PlayStore.ResponseText(response) + " (response " + response + ", item " + sku + "). ");
		}
		return true;
	}
}
