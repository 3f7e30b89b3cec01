/*
 * Runs a consumable in-app purchase through a single shared IabHelper. init starts the
 * asynchronous setup, and pay starts the purchase flow. A successful purchase is consumed, and a
 * successful consume builds a JSON object of the purchase fields, which goes to the
 * CheckOrderCallBack for server checking. A failed purchase triggers an inventory query, which
 * consumes any purchase still owned for the last requested product. Callers must call init first,
 * forward onActivityResult from the activity, and call onDestroy to dispose the helper.
 */
package com.gf.active;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.gf.app.PaymentConfig;
import com.gf.takee.R;
import com.gf.utils.IabHelper;
import com.gf.utils.IabResult;
import com.gf.utils.Inventory;
import com.gf.utils.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePay {
	private static volatile GooglePay instance;
	private CheckOrderCallBack checkOrderCallBack;
	private Activity activity;
	private final String TAG = "GDZZTW";
	static final int RC_REQUEST = 10001; // request code 需要为整数
	/**
	 * This is set only by the setup callback. Until then, pay shows a notice dialog and query does
	 * nothing.
	 */
	private boolean iap_is_ok = false;
	private IabHelper mHelper = null;
	/**
	 * Holds the last product id passed to pay. The inventory listener uses it to find a purchase
	 * that has not been consumed.
	 */
	String PID = "";

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener;

	private GooglePay(){
		mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result,
											  Purchase purchase) {
				Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
				// Re-attaches the activity as the prepaid button's click handler. The cast throws
				// ClassCastException if the activity does not implement View.OnClickListener.
				Button btn = activity.findViewById(R.id.prepaid);
				btn.setOnClickListener((View.OnClickListener) activity);
				if (result.isFailure()) {
					// Queries inventory, so that a purchase of PID that is still owned gets
					// consumed through mGotInventoryListener.
					query();

				}else{
					Log.d(TAG, "Purchase successful.");
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}
			}
		};

		mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
				if (result.isSuccess()) {

					JSONObject objData = new JSONObject();
					try {
						objData.put(PaymentConfig.STATE, PaymentConfig.STATE_SUCCESS);
						objData.put(PaymentConfig.PACKAGENAME, purchase.getPackageName());
						objData.put(PaymentConfig.PURCHASETOKEN, purchase.getToken());
						objData.put(PaymentConfig.PRODUCTID, purchase.getSku());
						objData.put(PaymentConfig.PLATFORMORDER, purchase.getOrderId());
						// The developer payload is the devrole string given to pay, returned here
						// under the ORDER key.
						objData.put(PaymentConfig.ORDER, purchase.getDeveloperPayload());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The callback runs even if a put threw, in which case it gets a partly filled
					// object.
					checkOrderCallBack.onCheckOrder(objData);
				} else {
					Toast.makeText(activity,
							activity.getString(R.string.wuyou_sdk_consumeorder_failed)+result,
							Toast.LENGTH_LONG).show();
				}
			}
		};

		mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				Log.d(TAG, "Query inventory finished.");
				if (result.isFailure()) {
					Toast.makeText(activity,
							activity.getString(R.string.wuyou_sdk_consumeorder_failed)+result,
							Toast.LENGTH_LONG).show();
				}else{
					Log.d(TAG, "Query inventory was successful.");
					if (inventory.hasPurchase(PID)) {
						mHelper.consumeAsync(inventory.getPurchase(PID), mConsumeFinishedListener);
					}
				}
			}
		};
	}

	/**
	 * Uses double-checked locking. The volatile field makes sure other threads see a fully built
	 * instance.
	 */
	public static final GooglePay getInstance(){
		if(instance == null){
			synchronized (GooglePay.class){
				if(instance == null){
					instance = new GooglePay();
				}
			}
		}
		return instance;
	}
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Throws NullPointerException if init was never called or onDestroy has already run.
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each call builds a new helper. The activity and callback stored here are used by all three
	 * listeners.
	 */
	public void init(Activity ac,CheckOrderCallBack callBack){
		activity = ac;
		checkOrderCallBack = callBack;

		// 以下步骤初始化支付流程
		mHelper = new IabHelper(activity,
				PaymentConfig.base64EncodedPublicKey);
		 mHelper.enableDebugLogging(PaymentConfig.debugMode);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");
				if (!result.isSuccess()) {
					Log.d(TAG, "Setup fail!");
				} else {
					iap_is_ok = true;
					Log.d(TAG, "Setup successful. Need Querying inventory.");
				}
			}
		});
	}

	public void query(){
		if (iap_is_ok){
			Log.d(TAG, "Querying inventory.");
			mHelper.queryInventoryAsync(mGotInventoryListener);
		}
	}

	public void pay(String pid,String devrole ){
		PID = pid;
		if (iap_is_ok) {
			// Failures arrive in mPurchaseFinishedListener, which requires the activity to forward
			// the result with RC_REQUEST through onActivityResult.
			mHelper.launchPurchaseFlow(activity, pid, RC_REQUEST,
					mPurchaseFinishedListener, devrole);
		}else {
			showMessage(activity.getString(R.string.wuyou_sdk_notice), activity.getString(R.string.wuyou_sdk_google_init));
		}
	}

	/**消耗品 监听器*/
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;

	/** 支付完成后，的回调监听 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;



	private void showMessage(String title, String msg) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
				.setPositiveButton(activity.getString(R.string.wuyou_sdk_sure), null).show();
	}

	public void onDestroy(){
		if (mHelper != null) {
			// Setting the field to null makes a second onDestroy call do nothing.
			mHelper.dispose();
			mHelper = null;
		}
	}

	/**
	 * The argument holds STATE set to success, plus the package name, purchase token, product id,
	 * platform order id and developer payload.
	 */
	public  interface CheckOrderCallBack {
		/**
		 * 从服务器验证订单结果
		 * */
		public void onCheckOrder(JSONObject data);
	}
}
