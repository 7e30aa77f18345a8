// Stand-in for the Play store's in-app billing service (v3): it sells nothing and owns nothing, so every purchase ends unpaid; only test code may record a product as owned (SetOwnedForTest).
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {
    int BILLING_RESPONSE_RESULT_OK = 0;
    int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final ArrayList<String> owned = new ArrayList<String>();

        /** Test code only: the store reports this product as bought. */
        public static void SetOwnedForTest(String sku) {
            owned.add(sku);
        }

        /** There is no store app to bind to: the local store answers. */
        public static IInAppBillingService asInterface(IBinder binder) {
            return new Stub() {};
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return BILLING_RESPONSE_RESULT_OK;
        }

        /** No product is on sale, so no details (and no price) come back. */
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            b.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return b;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
            return b;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle b = new Bundle();
            ArrayList<String> data = new ArrayList<String>();
            for (String sku : owned)
                data.add("{\"packageName\":\"" + packageName + "\",\"productId\":\"" + sku + "\",\"purchaseState\":0}");
            b.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned));
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            return b;
        }
    }
}
