/*
 * Runs one Google Play in-app purchase for the product and order passed in the launching intent's
 * extras, then asks a game server to confirm the order. onCreate either downloads and installs a
 * newer package, when the extras demand a higher version code, or starts googlePay, which sets up
 * IabHelper and launches the purchase flow. A successful purchase is consumed and reported to the
 * server through checkOrder; a failed one triggers an inventory query that consumes any owned
 * purchase of the same product. The flags isSuccess and isConsume are shared by these asynchronous
 * callbacks, and the activity closes on the normal path only once both are true.
 */
package com.gf.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.gf.takee.R;
import com.gf.utils.IabHelper;
import com.gf.utils.IabResult;
import com.gf.utils.Inventory;
import com.gf.utils.Purchase;
import com.gf.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleTools2 extends Activity {
	private String TAG = "GDZZTW";

	private Activity activity;
	private IabHelper mHelper = null;
	/**
	 * Passed as the request code to launchPurchaseFlow; onActivityResult hands every result to the
	 * helper first.
	 */
	static final int RC_REQUEST = 10001; // arbitrary request code for the
											// purchase

	private String ip = null;
	private String channel = null;
	private String pid = null;
	private String order = null;
	/**
	 * serverId and playerId stay empty unless the extras supply a positive id or a non-empty
	 * string; both go into the check-order parameters.
	 */
	private String serverId = "";
	private String playerId = "";
	/**
	 * Compared with the installed versionCode; getInt gives 0 when the extra is missing, so e.g.
	 * walletCode 12 against versionCode 10 takes the update path, while 0 goes on to pay.
	 */
	private int walletCode = 0;
	private String walletUrl = null;

	/**
	 * isSuccess is set when the server confirms the order, isConsume when Google Play consumption
	 * succeeds; each finishing path checks the other flag.
	 */
	public boolean isSuccess = false;
	public boolean isConsume = false;

	/**
	 * Last payload sent to checkOrder, kept so the retry dialog can resend exactly the same data.
	 */
	JSONObject paramJson = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		Intent intentThis = getIntent();
		Bundle bundle = intentThis.getExtras();
		// Without extras no purchase starts; only a notice dialog is shown and the activity stays
		// open.
		if (bundle == null) {
			Log.d(TAG, "bundle == null");
			showMessage(activity.getString(R.string.wuyou_sdk_notice),
					activity.getString(R.string.wuyou_sdk_google_init));
		} else {
			ip = bundle.getString("ip");
			channel = bundle.getString("channel");
			pid = bundle.getString("productId");
			order = bundle.getString("order");
			// Only a positive id replaces the empty default, e.g. 3 becomes "3".
			if (bundle.getInt("serverId") > 0) {
				serverId = bundle.getInt("serverId") + "";
				Log.e(TAG, "serverId===>" + serverId);
			}
			if (bundle.getString("playerId") != null && bundle.getString("playerId").length() > 0) {
				playerId = bundle.getString("playerId");
				Log.e(TAG, "playerId===>" + playerId);
			}
			walletCode = bundle.getInt("walletCode");
			walletUrl = bundle.getString("walletUrl");
			// 本地的Version
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo = null;
			try {
				packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			// A newer wallet version is required: download and install it instead of paying
			if (walletCode > packageInfo.versionCode) {
				// The download runs on its own thread because network I/O on the main thread
				// throws NetworkOnMainThreadException.
				Thread thread = new Thread(new Runnable() {
					public void run() {
						final File file = downLoadFile(walletUrl);
						// downLoadFile returns null on a malformed URL or I/O error; the installer
						// opens only for a readable package with this app's name.
						if (file != null && isOwnUpdate(file)) {
							openFile(file);
						}
					}
				});
				thread.start();
				Toast.makeText(this, R.string.wuyou_pay_update, Toast.LENGTH_LONG).show();
			} else {
				googlePay();
			}
		}
	}

	@SuppressLint("SdCardPath")
	protected File downLoadFile(String httpUrl) {
		String strSDCardPathString;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			strSDCardPathString = Environment.getExternalStorageDirectory().getPath() + "/Android/data/"
					+ getPackageName();
		} else {
			strSDCardPathString = "/data/data/" + getPackageName();
		}
		File tmpFile = new File(strSDCardPathString);
		if (!tmpFile.exists()) {
			tmpFile.mkdirs();
		}
		// 下载路径
		String filePath = strSDCardPathString + "/" + "pay.apk";
		File file = new File(filePath);
		try {
			URL url = new URL(httpUrl);
			try {

				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				try (InputStream is = conn.getInputStream(); FileOutputStream fos = new FileOutputStream(file)) {
					double count = 0;
					byte[] buf = new byte[256];
					conn.connect();
					if (conn.getResponseCode() >= 400) {
						Toast.makeText(this, "timeout", Toast.LENGTH_SHORT).show();
					} else {
						while (count <= 100) {
							if (is != null) {
								// Copies 256 bytes at a time until read returns -1 or 0 at end of
								// stream.
								int numRead = is.read(buf);
								if (numRead <= 0) {
									break;
								} else {
									fos.write(buf, 0, numRead);
								}
							} else {
								break;
							}
						}
					}
				} finally {
					conn.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		return file;
	}

	/** Only this app's own package goes to the installer, which takes it only when it is signed as this app is. */
	private boolean isOwnUpdate(File file) {
		// getPackageArchiveInfo returns null when the file cannot be parsed as a package.
		PackageInfo apk = getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
		return apk != null && getPackageName().equals(apk.packageName);
	}

	private void openFile(File file) {
		Log.e("OpenFile", file.getName());
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		// The installer is reached through ACTION_VIEW with the package-archive MIME type and a
		// file Uri.
		intent.setDataAndType(Uri.fromFile(file), type);
		startActivity(intent);
	}

	public void googlePay() {
		// Each call builds a fresh helper; setup is asynchronous, so the purchase flow starts only
		// inside the setup listener.
		mHelper = new IabHelper(activity, PaymentConfig.base64EncodedPublicKey);
		mHelper.enableDebugLogging(PaymentConfig.debugMode);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");
				if (!result.isSuccess()) {
					Log.d(TAG, "Setup fail!");
					showMessage(activity.getString(R.string.wuyou_sdk_notice),
							activity.getString(R.string.wuyou_sdk_google_init));
				} else {
					Log.d(TAG, "Setup successful. Querying inventory.");
					// The order id travels as the developer payload and comes back through
					// getDeveloperPayload as the ORDER field of the server payload.
					mHelper.launchPurchaseFlow(activity, pid, RC_REQUEST, mPurchaseFinishedListener, order);
				}
			}
		});
	}
	
	/**
	 * Reached when the server check fails or cannot be read. If the server already confirmed the
	 * order, this only closes once consumption is also done. Otherwise a dialog lets the user give
	 * up and close, or resend paramJson.
	 */
	public void reCheck() {
		if (isSuccess) {
			if (isConsume) {
				activity.finish();
			}
		} else {
			final AlertDialog reCheck = new AlertDialog.Builder(activity).create();
			reCheck.setTitle(activity.getString(R.string.wuyou_check_title));
			reCheck.setMessage(activity.getString(R.string.wuyou_check_notice));
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_NEGATIVE:
						reCheck.cancel();
						activity.finish();
						break;
					case DialogInterface.BUTTON_POSITIVE:
						checkOrder(paramJson);
						break;
					}
				}

			};
			reCheck.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.wuyou_cancel), listener);
			reCheck.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.wuyou_sure), listener);
			reCheck.show();
		}
	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			// A failed purchase may still mean the product is owned but unconsumed, so the
			// inventory is queried instead of closing at once.
			if (result.isFailure()) {
				mHelper.queryInventoryAsync(mGotInventoryListener);
			} else {
				Log.d(TAG, "Purchase successful.");
				Toast.makeText(activity, activity.getString(R.string.wuyou_pay_ing), Toast.LENGTH_LONG).show();
				// Consumption and the server check start together, and the consume listener calls
				// checkOrder again, so a successful purchase is reported twice.
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				JSONObject objData = new JSONObject();
				try {
					objData.put(PaymentConfig.STATE, PaymentConfig.STATE_SUCCESS);
					objData.put(PaymentConfig.PACKAGENAME, purchase.getPackageName());
					objData.put(PaymentConfig.PURCHASETOKEN, purchase.getToken());
					objData.put(PaymentConfig.PRODUCTID, purchase.getSku());
					objData.put(PaymentConfig.PLATFORMORDER, purchase.getOrderId());
					objData.put(PaymentConfig.ORDER, purchase.getDeveloperPayload());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				checkOrder(objData);
			}

		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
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
					objData.put(PaymentConfig.ORDER, purchase.getDeveloperPayload());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Set before checkOrder so the server callback can close the activity if
				// confirmation arrives afterwards.
				isConsume = true;
				checkOrder(objData);
			} else {
				Toast.makeText(activity, activity.getString(R.string.wuyou_sdk_consumeorder_failed) + result,
						Toast.LENGTH_LONG).show();
				// handle error
				activity.finish();
			}

		}
	};

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");
			if (result.isFailure()) {
				Toast.makeText(activity, activity.getString(R.string.wuyou_sdk_queryorder_failed) + result,
						Toast.LENGTH_LONG).show();
				activity.finish();
				return;
			}

			Log.d(TAG, "Query inventory was successful.");
			// An owned purchase of pid is consumed, which leads to checkOrder through the consume
			// listener; with none there is nothing to report and the activity closes.
			if (inventory.hasPurchase(pid)) {
				Toast.makeText(activity, activity.getString(R.string.wuyou_pay_not_failed), Toast.LENGTH_LONG).show();
				mHelper.consumeAsync(inventory.getPurchase(pid), mConsumeFinishedListener);
			} else {
				Toast.makeText(activity, activity.getString(R.string.wuyou_pay_failed), Toast.LENGTH_LONG).show();
				activity.finish();
			}
		}
	};

	/**
	 * Stores the payload for retries, reads its order field and posts the parameters as a query
	 * string to the server's check-order path.
	 */
	private void checkOrder(JSONObject objdata) {
		paramJson = objdata;
		String order = null;
		try {
			order = objdata.getString(PaymentConfig.ORDER);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String paras = Utils.generateParamsForCheckOrder(serverId, playerId, order, channel, paramJson.toString());
		String url = PaymentConfig.getCheckOrder(ip) + paras;
		Log.i(TAG, "checkOrderUrl " + url);

		HttpUtils http = new HttpUtils();
		// Every space is stripped from the URL before sending.
		http.send(HttpRequest.HttpMethod.POST, url.replaceAll(" ", ""), new RequestCallBack<String>() {
			public void onFailure(HttpException exception, String message) {
				Log.e(TAG, "checkOrderHttp failed");
				reCheck();
			}

			@Override
			public void onSuccess(ResponseInfo<String> resultInfo) {
				JSONObject result = null;
				// A missing response body leaves the activity open without a retry.
				if (resultInfo != null && resultInfo.result != null) {
					try {
						JSONObject jsonResult = new JSONObject(resultInfo.result);
						int errorCode = jsonResult.getInt("errorCode");
						Log.e(TAG, "errorCode===>" + errorCode);
						// Success needs errorCode 0 and payState SUCCESS in any letter case, e.g.
						// {"errorCode":0,"result":"{\"payState\":\"success\"}"}; any other code,
						// state or parse error shows the retry dialog.
						if (errorCode == 0) {
							result = new JSONObject(jsonResult.getString("result"));
							String payState = result.getString("payState");
							if (payState.equalsIgnoreCase("SUCCESS")) {
								Log.e(TAG, "checkOrder success");
								isSuccess = true;
								Toast.makeText(activity, R.string.wuyou_sdk_pay_success, Toast.LENGTH_LONG).show();
								// If consumption has not finished yet, the consume listener's own
								// checkOrder call closes the activity later.
								if (isConsume) {
									activity.finish();
								}
							} else {
								Log.e(TAG, "checkOrder failed");
								reCheck();
							}
						} else {
							Log.e(TAG, "checkOrder failed");
							reCheck();
						}
					} catch (JSONException e) {
						reCheck();
						e.printStackTrace();
					}
				}
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onDestroy() {
		super.onDestroy();
		// The helper is disposed when the activity is destroyed and cleared so no later callback
		// reuses it.
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;
		switch (keyCode) {

		// Back closes the activity at once, even while a purchase or server check is pending.
		case KeyEvent.KEYCODE_BACK:// 点击的是BACK键
			activity.finish();
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}

		return ret;
	}

	/**
	 * The button only dismisses the dialog; the activity itself stays open.
	 */
	private void showMessage(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title).setMessage(message)
				.setPositiveButton(activity.getString(R.string.wuyou_sdk_sure), null).show();
	}
}
