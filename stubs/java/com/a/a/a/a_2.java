// Stand-in for the in-app billing service interface (IInAppBillingService) an app ships to talk
// to the store, under the short names the app calls: a_2 is the interface, a_3 its Stub with
// a(IBinder) for asInterface. The store answering it is BillingServiceStandIn.
package com.a.a.a;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface a_2 extends IInterface {

    String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    /** getPurchases: the items of the given type the user owns. */
    Bundle a(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    /** getBuyIntent: the intent that starts buying sku. */
    Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    /** getSkuDetails: details of the SKUs listed under ITEM_ID_LIST in skusBundle. */
    Bundle a(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /**
     * The Stub: a binder carrying the implementation. The stand-in store runs in the app's own
     * process, so there is no cross-process proxy: a(IBinder) returns the binder's local
     * implementation, or null when it carries none.
     */
    abstract class a_3 extends Binder implements a_2 {

        public a_3() {
            attachInterface(this, DESCRIPTOR);
        }

        /** asInterface. */
        public static a_2 a(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof a_2) {
                return (a_2) local;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
