/*
 * Runs a web-based login screen and a hand-off to GoogleTools2. Launched with extras, onCreate
 * copies the payment-related values into a new intent for GoogleTools2 and closes at once;
 * launched without extras, it loads a login page in a WebView. The WebViewClient checks each
 * navigation for the login marker, and handleLogin turns the URL's parameters into JSON. On ret=0
 * it opens MainActivity with that JSON and closes. Pop-up windows get their own WebView with the
 * same settings, and Back walks the page history first.
 */
package com.gf.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.gf.active.MainActivity;
import com.gf.takee.R;
import com.gf.utils.Utils;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleTools extends Activity {
	
	private WebView webView;
	private ProgressBar progressBar;
	
	public static String ORDER = "order";
	public static String IP = "ip";
	public static String CHANNEL = "channel";
	public static String PACKAGENAME = "packageName";
	public static String PURCHASETOKEN = "purchaseToken";
	public static String PRODUCTID = "productId";
	public static String PLATFORMORDER = "platformOrder";
	public static String STATE = "state";
	public static String STATE_SUCCESS = "success";
	public static String STATE_FAILED = "failed";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intentThis = getIntent();
		Bundle bundle = intentThis.getExtras();
		//支付完成情况
		if (bundle != null) {
			Intent intent = new Intent(this, GoogleTools2.class);
			intent.putExtra("ip", bundle.getString("ip"));
			intent.putExtra("channel", bundle.getString("channel"));
			intent.putExtra("productId", bundle.getString("productId"));
			intent.putExtra("order", bundle.getString("order"));
			// walletCode is always forwarded; getInt yields 0 when the key is absent.
			intent.putExtra("walletCode", bundle.getInt("walletCode"));
			intent.putExtra("walletUrl", bundle.getString("walletUrl"));
			
			// serverId and playerId are added only when set. getInt gives 0 for a missing key, so
			// a value of 0 or below counts as absent, and a null or empty playerId is skipped.
			if (bundle.getInt("serverId") > 0)
				intent.putExtra("serverId", bundle.getInt("serverId"));
			if (bundle.getString("playerId") != null && bundle.getString("playerId").length() > 0) 
				intent.putExtra("playerId", bundle.getString("playerId"));

			startActivity(intent);
			// Finishing removes this screen from the back stack, so Back from GoogleTools2 does
			// not return here.
			finish();
		} else {
			//登陆
			initContentView ();
		}
		
	}

	private void initContentView() {
		setContentView(R.layout.activity_login);
		webView = findViewById(R.id.webView);
		progressBar = findViewById(R.id.progressBar);
		initWebView ();
		//加载URL
		login (GoogleTools.this);
	}
	
	private void login (Context context) {
		int deviceid = Utils.generateDeviceID(context);
		// nextInt(100000) gives 0..99999, so random lies in 1..100000 and changes on every load.
		int random = (new Random()).nextInt (100000) + 1;
		String url = String.format("http://api.game-portal.example/index.php?deviceid=%s&random=%s", deviceid, random);
		webView.loadUrl(url);
	}
	
	private boolean isLogin (String url) {
		return !TextUtils.isEmpty(url) && url.contains("gundam:");
	}
	
	private boolean handleLogin (String url) {
		boolean bSuccess = false;
		if (isLogin(url)) {
			JSONObject loginInfo = new JSONObject ();
			try {
				// Everything after the marker is read as key=value pairs separated by '&'.
				int index1 = "gundam:".length() + url.indexOf("gundam:");
				int index2 = url.length();
				String[] params = url.substring(index1, index2).split("&");
				for (int i = 0; i < params.length; ++i) {
					String[] vals =  params[i].split("=");
					// A pair without '=' or with an empty value is stored with an empty string.
					// split("=") also drops anything past a second '='.
					if (vals.length <2) {
						loginInfo.put (vals[0], "");
						continue;
					}
					loginInfo.put (vals[0], vals[1]);
					//ret=0登陆成功
					if (vals[0].equalsIgnoreCase("ret")) {
						// Example: a URL ending in the marker followed by ret=0&uid=5 gives
						// {ret:"0", state:"success", uid:"5"}. If ret appears twice, the last one
						// decides.
						bSuccess = vals[1].equalsIgnoreCase("0");
						if (bSuccess)
							loginInfo.put ("state", "success");
						else 
							loginInfo.put ("state", "failed");
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace ();
			}
			
			// Without a ret=0 pair the user only gets a failure toast and stays on this page. On
			// success the parsed JSON goes to MainActivity as login_info.
			if (bSuccess) {
				Intent intent = new Intent();
				intent.setClass (this, MainActivity.class);
				intent.putExtra("login_info", loginInfo.toString());
				startActivity(intent);
				finish ();
			} else {
				Toast.makeText(GoogleTools.this, R.string.login_fail, Toast.LENGTH_SHORT).show();
			}
		}
		
		return bSuccess;
	}
	
	private void initWebView () {
		configWebSettings (webView);
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//ret=0登陆成功
				if (isLogin (url)) {
					// Login URLs are consumed here and never loaded, whether or not the login
					// succeeded.
					handleLogin (url);
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			//页面开始加载事件回调
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The bar is shown while a page loads and hidden once it finishes.
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Log.i("wyht", "onProgressChanged " + newProgress); 
				
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
					boolean isUserGesture, Message resultMsg) {
				// The pop-up gets its own WebView with the same settings, and it loads every link
				// it is sent to in that same view.
				final WebView childView = new WebView(GoogleTools.this);
				configWebSettings(childView);
				childView.setWebViewClient(new WebViewClient(){
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						childView.loadUrl(url);
						return true;
					}
				});

				// Returning false when there is no transport message tells the WebView that no
				// window was created.
				boolean finalResult = false;
				if (resultMsg != null && resultMsg.obj != null) {
					WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
					transport.setWebView(childView);
					resultMsg.sendToTarget();
					finalResult = true;
				}
				return finalResult;
			}
		});
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void configWebSettings (WebView pWebView) {
		// Applied to both the main view and pop-up views so they behave alike.
		WebSettings settings = pWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setSavePassword(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back goes to the previous page while the WebView has history; otherwise the key falls
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
