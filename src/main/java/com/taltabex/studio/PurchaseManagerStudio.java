package com.taltabex.studio;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.taltabex.common.PrefManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The studio's subscriptions (level 1 Standard, 2 Extended, 3 Suite), its in-app products and the
 * levels unlocked by an activation code, as the Play store's billing service reports them.
 */
public class PurchaseManagerStudio implements ServiceConnection {
	public interface PurchaseListener {
		void OnInventoryRefreshed(PurchaseManagerStudio studio, boolean isSubscriptionServiceFree, String messageForError, boolean checkLoggedIfSubscribed);
		void OnItemPurchaseStateChange(String messageForSuccess, boolean nowPurchased);
		void OnPurchaseFailed(String messageForError, String errorDetails);
		void OnPurchaseSuccessNotLogged();
		void OnBillingSetupFailed(PurchaseManagerStudio purchaseManagerStudio);
	}

	static final int BILLING_API = 3;
	static final int PURCHASE_REQUEST_CODE = 11111;
	static final String PROMO_LEVEL_PREF = "promo_code_level";

	private Activity activity = null;
	private PurchaseListener listener = null;
	private IInAppBillingService service = null;
	private final ArrayList<String> owned = new ArrayList<String>();
	private final HashMap<String, String> prices = new HashMap<String, String>();

	protected String GetSkuForLevel(int level) {
		return new String[] { "", "subscription_standard", "subscription_extended", "subscription_suite" }[level];
	}

	protected String GetSkuForInapp(int which) {
		return "inapp_product_" + which;
	}

	public void StartSetup(Activity activity, PurchaseListener listener) {
		this.activity = activity;
		this.listener = listener;
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		if (!activity.bindService(intent, this, Context.BIND_AUTO_CREATE))
			listener.OnBillingSetupFailed(this);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		service = IInAppBillingService.Stub.asInterface(binder);
		RefreshInventory(true);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service = null;
	}

	public void Dispose() {
		if (activity != null && service != null)
			activity.unbindService(this);
		service = null;
	}

	/** Reads what is owned and what the levels cost, then tells the listener. */
	void RefreshInventory(boolean checkLoggedIfSubscribed) {
		if (service == null || activity == null) return;
		String error = null;
		String pkg = activity.getPackageName();
		try {
			if (service.isBillingSupported(BILLING_API, pkg, "subs") != 0) {
				error = "Subscriptions are not supported by the store";
			} else {
				owned.clear();
				for (String type : new String[] { "subs", "inapp" }) {
					Bundle b = service.getPurchases(BILLING_API, pkg, type, null);
					if (b.getInt("RESPONSE_CODE") != 0) {
						error = "Store response " + b.getInt("RESPONSE_CODE");
						break;
					}
					owned.addAll(b.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
				}
				Bundle query = new Bundle();
				ArrayList<String> skus = new ArrayList<String>();
				for (int level = 1; level <= 3; level++) skus.add(GetSkuForLevel(level));
				query.putStringArrayList("ITEM_ID_LIST", skus);
				Bundle details = service.getSkuDetails(BILLING_API, pkg, "subs", query);
				ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
				for (String json : list == null ? new ArrayList<String>() : list) {
					JSONObject o = new JSONObject(json);
					prices.put(o.getString("productId"), o.getString("price"));
				}
			}
		} catch (RemoteException | JSONException e) {
			error = e.toString();
		}
		listener.OnInventoryRefreshed(this, error == null, error, checkLoggedIfSubscribed);
	}

	public void VerifyExistingSubscriptions(Activity activity) {
		this.activity = activity;
		RefreshInventory(false);
	}

	/** A level is held through its subscription or a higher one, or through an activation code. */
	boolean HasLevel(int level) {
		if (PrefManager.LoadInt(PROMO_LEVEL_PREF, 0) >= level) return true;
		for (int l = level; l <= 3; l++)
			if (owned.contains(GetSkuForLevel(l))) return true;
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
		String price = prices.get(GetSkuForLevel(level));
		return price == null ? "" : price;
	}

	public String GetPriceForInappPurchase(int which) {
		String price = prices.get(GetSkuForInapp(which));
		return price == null ? "" : price;
	}

	public void PurchaseLevel(int level) {
		Purchase(GetSkuForLevel(level), "subs");
	}

	public void PurchaseInappProduct(Activity activity, int which) {
		this.activity = activity;
		Purchase(GetSkuForInapp(which), "inapp");
	}

	/** Starts the store's buy screen; its answer comes back through HandleActivityResult. */
	void Purchase(String sku, String type) {
		if (service == null || activity == null) {
			listener.OnPurchaseFailed(sku, "The store is not connected. ");
			return;
		}
		try {
			Bundle b = service.getBuyIntent(BILLING_API, activity.getPackageName(), sku, type, "");
			int response = b.getInt("RESPONSE_CODE");
			if (response != 0) {
				listener.OnPurchaseFailed(sku, "Store response " + response + ". ");
				return;
			}
			PendingIntent buyIntent = b.getParcelable("BUY_INTENT");
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
		} catch (RemoteException | IntentSender.SendIntentException e) {
			listener.OnPurchaseFailed(sku, e.toString() + " ");
		}
	}

	public boolean HandleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != PURCHASE_REQUEST_CODE) return false;
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		int response = data == null ? -1 : data.getIntExtra("RESPONSE_CODE", 0);
		try {
			if (resultCode == Activity.RESULT_OK && response == 0 && purchaseData != null) {
				JSONObject o = new JSONObject(purchaseData);
				if (o.optInt("purchaseState", -1) == 0) {
					owned.add(o.getString("productId"));
					listener.OnItemPurchaseStateChange(o.getString("productId"), true);
					return true;
				}
			}
			listener.OnPurchaseFailed("Purchase", "Store response " + response + ". ");
		} catch (JSONException e) {
			listener.OnPurchaseFailed("Purchase", e.toString() + " ");
		}
		return true;
	}
}
