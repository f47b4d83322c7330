// Stand-in for the store's in-app billing service (what binding to
// "com.android.vending.billing.InAppBillingService.BIND" reaches on a device). It answers
// unpaid: no owned items unless a test adds one with addOwnedItem, every asked-for SKU listed
// at PRICE, and no buy intent, so no purchase can be made.
package com.a.a.a;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;

public class BillingServiceStandIn extends Service {

    private static final String TAG = "BillingStandIn";

    public static final String PRICE = "$4.99";
    public static final String PRICE_AMOUNT_MICROS = "4990000";

    private static final ArrayList<String> ownedSkus = new ArrayList<String>();
    private static final ArrayList<String> ownedPurchaseData = new ArrayList<String>();
    private static final ArrayList<String> ownedSignatures = new ArrayList<String>();

    /** For tests only: makes the store report sku as an owned in-app item. */
    public static synchronized void addOwnedItem(String sku, String purchaseData, String signature) {
        ownedSkus.add(sku);
        ownedPurchaseData.add(purchaseData);
        ownedSignatures.add(signature);
    }

    /** Forgets every owned item added. */
    public static synchronized void reset() {
        ownedSkus.clear();
        ownedPurchaseData.clear();
        ownedSignatures.clear();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Store();
    }

    /** The binder handed to whoever binds: the billing interface answered from the fields above. */
    public static class Store extends a_2.a_3 {

        @Override
        public Bundle a(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle result = new Bundle();
            ArrayList<String> skus = new ArrayList<String>();
            ArrayList<String> purchaseData = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            // Owned items are in-app items only.
            if ("inapp".equals(type)) {
                synchronized (BillingServiceStandIn.class) {
                    skus.addAll(ownedSkus);
                    purchaseData.addAll(ownedPurchaseData);
                    signatures.addAll(ownedSignatures);
                }
            }
            result.putInt("RESPONSE_CODE", 0);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchaseData);
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            Log.i(TAG, "getPurchases " + packageName + " " + type + ": " + skus);
            return result;
        }

        @Override
        public Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            // No BUY_INTENT: nothing can be bought from the stand-in.
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", 0);
            Log.i(TAG, "getBuyIntent " + packageName + " " + sku + ": no buy intent");
            return result;
        }

        @Override
        public Bundle a(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<String>();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                try {
                    JSONObject detail = new JSONObject();
                    detail.put("productId", sku);
                    detail.put("price", PRICE);
                    detail.put("price_amount_micros", PRICE_AMOUNT_MICROS);
                    details.add(detail.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", 0);
            result.putStringArrayList("DETAILS_LIST", details);
            Log.i(TAG, "getSkuDetails " + packageName + ": " + details);
            return result;
        }
    }
}
