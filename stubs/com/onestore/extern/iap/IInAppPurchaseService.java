// Stand-in for the ONE STORE in-app purchase service interface (a billing service: not rebuilt
// here). In-process only: asInterface hands back the service's own binder object.
package com.onestore.extern.iap;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppPurchaseService extends IInterface {
	String DESCRIPTOR = "com.onestore.extern.iap.IInAppPurchaseService";

	int isBillingSupported(int apiVersion, String packageName) throws RemoteException;

	Bundle getProductDetails(int apiVersion, String packageName, String productType, Bundle productsBundle) throws RemoteException;

	Bundle getPurchaseIntent(int apiVersion, String packageName, String productId, String productName, String productType,
			String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String productType, String continuationKey) throws RemoteException;

	Bundle consumePurchase(int apiVersion, String packageName, String purchaseId) throws RemoteException;

	abstract class Stub extends Binder implements IInAppPurchaseService {
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Unlike an AIDL-generated Stub, a binder from another process gives null here instead of
		 * a proxy, and a null binder throws.
		 */
		public static IInAppPurchaseService asInterface(IBinder obj) {
			return (IInAppPurchaseService) obj.queryLocalInterface(DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
