/*
 * Stand-in for Google Play's in-app billing service (IInAppBillingService, API 3), which is not on this
 * machine. Binding to the service hands back this one in-process stand-in. Billing is supported, and it
 * answers unpaid: getBuyIntent answers "user cancelled" and nothing is owned. Only a test's own call to
 * Stub.payNextPurchase() lets the next purchase go through; that purchase is then owned until consumed,
 * and the purchase screen's answer (the INAPP_PURCHASE_DATA that Play would return) is the extras of the
 * BUY_INTENT's intent.
 */
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public interface IInAppBillingService {
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	class Stub implements IInAppBillingService {
		private static final Stub SERVICE = new Stub();
		private static boolean payNext = false;
		private static int orders = 0;
		/** Owned purchases: purchase token to purchase data. */
		private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();

		/**
		 * The binder is ignored and one shared instance is returned, unlike generated AIDL stubs,
		 * which wrap the binder in a proxy.
		 */
		public static IInAppBillingService asInterface(IBinder binder) {
			return SERVICE;
		}

		/** A test's own call: the next purchase is paid. */
		public static void payNextPurchase() {
			payNext = true;
		}

		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
		}

		public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
				String developerPayload) {
			Bundle answer = new Bundle();
			for (JSONObject p : owned.values()) {
				if (p.optString("productId").equals(sku) && p.optString("packageName").equals(packageName)) {
					answer.putInt("RESPONSE_CODE", 7); // item already owned
					return answer;
				}
			}
			if (!payNext) {
				answer.putInt("RESPONSE_CODE", 1); // the player does not pay
				return answer;
			}
			payNext = false;
			JSONObject p = new JSONObject();
			try {
				orders++;
				p.put("orderId", "GPA.0000-" + orders).put("packageName", packageName).put("productId", sku)
						.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
						.put("developerPayload", developerPayload).put("purchaseToken", "token-" + orders);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			// The purchase becomes owned here, before any screen runs; Play records it only when
			// the purchase flow completes.
			owned.put(p.optString("purchaseToken"), p);
			// The signature extra is empty, whereas Play signs the purchase data.
			Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("RESPONSE_CODE", 0)
					.putExtra("INAPP_PURCHASE_DATA", p.toString()).putExtra("INAPP_DATA_SIGNATURE", "");
			answer.putInt("RESPONSE_CODE", 0);
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(),
					orders, screen, PendingIntent.FLAG_IMMUTABLE));
			return answer;
		}

		public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
				String continuationToken) {
			ArrayList<String> list = new ArrayList<String>();
			for (JSONObject p : owned.values()) {
				if (p.optString("packageName").equals(packageName)) list.add(p.toString());
			}
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", 0);
			// Only the data list is given; Play also returns item and signature lists.
			answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", list);
			return answer;
		}

		public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			return owned.remove(purchaseToken) != null ? 0 : 8; // 8: item not owned
		}
	}
}
