/*
 * Wraps version 3 of the in-app billing service for one-time products. startSetup binds the
 * service and must report success before any other call. Purchase, query and consume all go
 * through mService, which is null until the service connects and again after a disconnect or
 * dispose. A purchase has two halves: launchPurchaseFlow starts the payment screen and records the
 * request code and listener, and the activity's result must then be passed to
 * handleActivityResult. Queries and consumes are posted to the main looper, so they run there
 * after the current message.
 */
package com.gf.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Buys, lists and consumes this app's in-app products through Google Play's billing service (API 3).
 * Every listener is called on the main thread.
 */
public class IabHelper {
	/**
	 * Codes 0, 1 and 3 come from the billing service. The negative codes are made by this helper
	 * for its own failures, so they never clash with the service's codes.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	static final String ITEM_TYPE_INAPP = "inapp";
	static final int API_VERSION = 3;
	private static final String TAG = "IabHelper";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * mRequestCode and mPurchaseListener describe the one pending purchase. A non-null listener
	 * means a result is still awaited.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String msg) {
		if (mDebugLog) Log.d(TAG, msg);
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					// Setup succeeds only if the service answers 0 for inapp items at version 3. A
					// RemoteException is reported the same way, as -1001.
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				logDebug("isBillingSupported: " + response);
				listener.onIabSetupFinished(new IabResult(response, "Setup"));
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// If bindService returns false, the listener is called at once on the caller's thread with
		// code 3. mServiceConn is cleared so that dispose will not unbind.
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable"));
		}
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			Bundle buyIntent = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
					ITEM_TYPE_INAPP, extraData);
			int response = buyIntent.getInt(RESPONSE_CODE);
			// A refused buy intent ends the flow here without storing the listener or the request
			// code, so no later activity result is matched to it.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntent.getParcelable(RESPONSE_BUY_INTENT);
			// The state is stored before the screen starts so that handleActivityResult can match
			// its answer. If sending the intent fails, the listener is cleared again below.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			logDebug("Launching buy intent for " + sku);
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, e.toString()), null);
		} catch (IntentSender.SendIntentException e) {
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, e.toString()), null);
		}
	}

	/** Returns whether the result was the purchase's; then the purchase listener has been told. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for another request code, or one that arrives when no purchase is pending
		// (including after dispose), is left to the caller.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// The listener is cleared before it is told, so a repeated result with the same code
		// returns false.
		mPurchaseListener = null;
		String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		// Missing data counts as a cancel (1). Data without a response code counts as 0 and is
		// then judged by the other checks.
		int response = data == null ? BILLING_RESPONSE_RESULT_USER_CANCELED
				: data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		// Any failure reports the service's code, but a 0 is turned into 1. For example,
		// RESULT_CANCELED with code 0 reports 1, while RESULT_OK with code 7 reports 7.
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
			listener.onIabPurchaseFinished(new IabResult(
					response == BILLING_RESPONSE_RESULT_OK ? BILLING_RESPONSE_RESULT_USER_CANCELED : response,
					"Purchase not paid"), null);
			return true;
		}
		try {
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase paid"), new Purchase(purchaseData));
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data"), null);
		}
		return true;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				// The listener always gets this inventory, even on failure, holding the pages read
				// before the error.
				Inventory inventory = new Inventory();
				IabResult result;
				try {
					String continuation = null;
					int response;
					// Owned purchases arrive one page at a time, and each answer's continuation
					// token asks for the next page. Paging stops at the first non-zero code or a
					// missing token, and a non-zero page adds nothing.
					do {
						Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(),
								ITEM_TYPE_INAPP, continuation);
						response = owned.getInt(RESPONSE_CODE);
						ArrayList<String> list = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
						if (response == BILLING_RESPONSE_RESULT_OK && list != null) {
							for (String purchaseData : list) inventory.addPurchase(new Purchase(purchaseData));
						}
						continuation = owned.getString(INAPP_CONTINUATION_TOKEN);
					} while (response == BILLING_RESPONSE_RESULT_OK && continuation != null);
					result = new IabResult(response, "Inventory");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, e.toString());
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data");
				}
				listener.onQueryInventoryFinished(result, inventory);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				int response;
				try {
					// The purchase token, not the order or the sku, names the purchase to consume.
					// Code 0 means the item is no longer owned.
					response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				listener.onConsumeFinished(purchase, new IabResult(response, "Consume " + purchase.getSku()));
			}
		});
	}

	public void dispose() {
		// Unbinds only if bindService succeeded in startSetup. Clearing the listener makes any
		// late purchase result return false.
		if (mServiceConn != null) mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}
}
