/*
 * Drives a top-up screen. It reads a login payload from the launching intent, downloads a game
 * list and resolves the player's user id, then lets the user pick a game, a server and a product
 * before it creates an order and hands it to GooglePay. Each step is an xUtils POST whose success
 * callback starts the next one: login payload, game list, user id and server list, role check,
 * products, order, purchase, order check. The chosen rows in games, servers and paymentProducts
 * are held in index fields that start at -1, while playerID, serverId and paramJson carry state
 * from order creation into the later order checks. Server selection becomes clickable only after a
 * user id has been fetched.
 */
package com.gf.active;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gf.app.PaymentConfig;
import com.gf.takee.R;
import com.gf.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {
	/**
	 * Same object as this activity, kept so code inside callbacks can build dialogs and toasts on
	 * it.
	 */
	private Context context;
	
	/**
	 * Raw login_info JSON from the intent. Besides supplying uid and type, it is passed as-is into
	 * the platform user URL.
	 */
	private String extra;

	private TextView gameName;
	private ProgressBar progressBar;
	private RelativeLayout nickNameContainer;
	private TextView notFoundRoleTips;
	private TextView nickname;
	private RelativeLayout selectPrepaidAmountContainer;
	private ListView paymentProductList;
	private TextView serverName;
	private Button prepaid;

	/**
	 * Filled by initGameList. The game dialog lists each entry's getChannelName in this order.
	 */
	private final ArrayList<Game> games = new ArrayList<Game>();
	/**
	 * Stays -1 until a game is picked. Callers read games.get(Math.max(currentGameIndex, 0)), so
	 * before any choice the first game is used.
	 */
	private int currentGameIndex = -1;
	private final ArrayList<Server> servers = new ArrayList<Server>();
	/**
	 * Stays -1 until a server is picked in the dialog. checkRole, generateOrder,
	 * getPaymentProducts and checkOrder all index servers with it.
	 */
	private int currentServerIndex = -1;
	private final ArrayList<PaymentProduct> paymentProducts = new ArrayList<PaymentProduct>();
	/**
	 * Set by a list row tap. While it is still -1, paymentProducts.get(-1) in generateOrder
	 * throws, and the outer catch shows a toast and re-arms the button.
	 */
	private int currentProductIndex = -1;
	private PaymentInfoAdapter paymentInfoAdapter;
	/**
	 * Receives order data from GooglePay after a purchase and starts the server-side order check.
	 */
	private final GooglePay.CheckOrderCallBack callBack=new GooglePay.CheckOrderCallBack() {
		@Override
		public void onCheckOrder(JSONObject objData) {
			checkOrder(objData);
		}
	};
	
	/**
	 * Views are wired before initData starts network work, because its callbacks later set a
	 * listener on serverName. GooglePay is initialised last, with the callback that forwards to
	 * checkOrder.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		initContentView();
		initData();
		GooglePay.getInstance().init(this,callBack);
	}

	/**
	 * Lets GooglePay release what it holds when the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		GooglePay.getInstance().onDestroy();
	}
	/**
	 * GooglePay sees the result first; the default handling runs only when it returns false.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!GooglePay.getInstance().onActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * uid comes from the login payload and may be replaced by the platform id. quick_uid is the
	 * prefixed or platform id sent to getUserIdByPlatform. userId is the final id, which is joined
	 * to a server id to form the player id.
	 */
	private String uid;
	private String type = "";
	private String quick_uid;
	private String userId;
	/**
	 * Reads uid and type from the login_info extra, then always starts loading the game list. If
	 * the extra is absent or not valid JSON, type stays empty and no branch in initGameList
	 * matches, so userId is never fetched and the server picker stays disabled. If uid parses but
	 * type is missing, uid is kept and type stays empty.
	 */
	private void initData() {
		Intent it = getIntent();
		extra = it.getStringExtra("login_info");
		if(extra!=null){
		try {
			JSONObject jsonObject = new JSONObject(extra);
			uid = jsonObject.getString("uid");
			type=jsonObject.getString("type");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}

		initGameList();
	}

	/**
	 * Resolves the platform user id for the quick and wuyou login types, then chains into
	 * getUserIdByPlatform. The channel is the first eight characters of the current game's channel
	 * id, e.g. "ABCDEFGHIJ" gives "ABCDEFGH", so that id must be at least eight characters long.
	 * Any exception while parsing with fastjson or reading result.platformUserId shows a failure
	 * toast and stops the chain, leaving userId unset.
	 */
	private void getPlatformUser(){
		String channel = games.get(Math.max(currentGameIndex, 0)).getChannelId().substring(0, 8);
		String url = Url_path.getGetplatformuseridUrl(channel, extra);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String message) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> resultInfo) {
						UserIdByTokenBean fast_bind_userinfo_data = null;
						try {
							fast_bind_userinfo_data = com.alibaba.fastjson.JSONObject.parseObject(
									resultInfo.result, UserIdByTokenBean.class);
							uid = fast_bind_userinfo_data.getResult().getPlatformUserId();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(MainActivity.this,"userId获取失败", Toast.LENGTH_SHORT).show();
							return;
						}
						// The platform id becomes both uid and the value sent on. Unlike the
						// facebook and google paths, it gets no prefix.
						quick_uid=uid;
						getUserIdByPlatform();
					}
				});
	}
	/**
	 * Loads the server list from the URL of the current game, or of the first game when none is
	 * chosen yet. A failed request keeps the old list.
	 */
	private void initServerList() {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				games.get(Math.max(currentGameIndex, 0)).getUrl(),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String message) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> resultInfo) {
						if (resultInfo != null) {
							String result = resultInfo.result;
							if (result != null) {
								try {
									// Cleared before parsing, so a JSON error partway leaves only
									// the servers parsed before the bad entry.
									servers.clear();
									JSONArray serverList = new JSONArray(result);
									int l = serverList.length();
									for (int i = 0; i < l; i++) {
										servers.add(Server
												.create(serverList
														.getJSONObject(i)));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
	}

	/**
	 * Fetches the game list, chooses how to resolve the user id from the login type, and finally
	 * loads servers for the default game. The id lookup and the server loading are separate
	 * requests, so their callbacks may finish in either order.
	 */
	private void initGameList() {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Constants.SERVER_IP,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String message) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> resultInfo) {
						if (resultInfo != null) {
							String result = resultInfo.result;
							if (result != null) {
								try {
									// Cleared first so a reload never duplicates games. A parse
									// error keeps the entries added before it.
									games.clear();
									JSONArray gameList = new JSONArray(result);
									int l = gameList.length();
									for (int i = 0; i < l; i++) {
										games.add(Game.create(gameList
												.getJSONObject(i)));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
                             // facebook and google ids are prefixed locally, e.g. uid "123"
                             // becomes "fb_123" or "gg_123", while quick and wuyou need a server
                             // round trip first. Any other type starts no id lookup.
                             if(type.equals("quick")){
								 getPlatformUser();
							 }else if(type.equals("wuyou")){
								 getPlatformUser();
							 }else if(type.equals("facebook")){
								 quick_uid="fb_"+uid;
								 getUserIdByPlatform();
							 }else if(type.equals("google")){
								 quick_uid="gg_"+uid;
								 getUserIdByPlatform();
							 }

								initServerList();
							}
						}
					}
				});
	}

	/**
	 * Exchanges quick_uid for the userId used in player ids. On success it makes the server name
	 * clickable, which opens the way to server choice and the role check.
	 */
	private void getUserIdByPlatform() {

		StringBuffer url = new StringBuffer(Constants.GETUSERIDBYPLATFORM_URL);
		// A TreeMap keeps its keys sorted, so parameters are always appended as channelId,
		// gameKey, platformUserId, sig.
		TreeMap<String, String> data = new TreeMap<String, String>();
		data.put("channelId", "IOSTAIWAN");
		data.put("platformUserId", quick_uid);
		data.put("gameKey", "");

		// The signature is computed while the map holds only the three entries above. sig is added
		// afterwards and is appended to the URL like the others.
		String sig = Utils.generateSigForPlayer(data, "YOUR_SIG_KEY");
		data.put("sig", sig);
		// Each pair is written as key=value& with no escaping, e.g. platformUserId fb_123 gives
		// "platformUserId=fb_123&". The trailing ampersand is removed next.
		for (String key : data.keySet()) {
			url.append(key).append("=").append(data.get(key)).append("&");
		}
		url.deleteCharAt(url.length() - 1);

		HttpUtils http = new HttpUtils();
		// replaceAll strips every space from the whole URL, including any inside values.
		http.send(HttpRequest.HttpMethod.POST,
				url.toString().replaceAll(" ", ""),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String message) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> resultInfo) {

						// An empty body counts as failure. Otherwise the id is read from the
						// result field.
						if (resultInfo.result == null || resultInfo.result.length() == 0) {
							Toast.makeText(MainActivity.this,"userId获取失败", Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject jsonObject = new JSONObject(resultInfo.result);
								userId= jsonObject.getString("result");
								serverName.setOnClickListener(MainActivity.this);
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(MainActivity.this,"userId获取失败", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});

	}
	/**
	 * Binds the views and sets the start state. The nickname and product sections and the progress
	 * bar are hidden, and the server name is not clickable until a user id arrives.
	 */
	private void initContentView() {
		setContentView(R.layout.activity_main);
		gameName = findViewById(R.id.game_name);
		gameName.setOnClickListener(this);
		serverName = findViewById(R.id.server_name);
		serverName.setOnClickListener(null);
		progressBar = findViewById(R.id.progressBar);
		progressBar.setVisibility(ProgressBar.GONE);
		nickNameContainer = findViewById(R.id.nickname_container);
		nickNameContainer.setVisibility(RelativeLayout.GONE);
		notFoundRoleTips = findViewById(R.id.not_found_role_tips);
		nickname = findViewById(R.id.nickname);
		selectPrepaidAmountContainer = findViewById(R.id.select_prepaid_amount_container);
		selectPrepaidAmountContainer.setVisibility(RelativeLayout.GONE);
		paymentProductList = findViewById(R.id.listView);
		// Tapping a row makes it the only selected product. For example, tapping position 2 of 4
		// sets select true on row 2 and false on rows 0, 1 and 3, then redraws so the icons
		// change.
		paymentProductList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						currentProductIndex = position;
						int size = paymentInfoAdapter.getCount();
						for (int i = 0; i < size; i++) {
							paymentInfoAdapter.getItem(i).setSelect(
									i == currentProductIndex);
						}
						paymentInfoAdapter.notifyDataSetChanged();
					}
				});
		prepaid = findViewById(R.id.prepaid);
		prepaid.setOnClickListener(this);
	}

	/**
	 * Dispatches by view id. The prepaid button removes its own listener before ordering, so
	 * repeated taps cannot start a second order; generateOrder restores the listener on failure
	 * paths.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.game_name:
			showGameSelectDialog(this);
			break;
		case R.id.server_name:
			showServerSelectDialog(this);
			break;
		case R.id.prepaid:
			prepaid.setOnClickListener(null);
			prepaid();
			break;

		}
	}

	/**
	 * Entry point for the button; it only creates the order.
	 */
	private void prepaid() {
			generateOrder();
	}

	/**
	 * Asks the chosen server whether the player has a role. It sends the part of
	 * PaymentConfig.CHANNEL before the first underscore (e.g. "abc_def" gives "abc") and the
	 * player id made of server id plus userId. The name is read from result.player.name; an empty
	 * name or any missing field counts as role not found. A failed request or empty body changes
	 * nothing on screen.
	 */
	private void checkRole() {
		String paras = Utils.generateParamsForCheckRole(
				PaymentConfig.CHANNEL.split("_")[0], servers.get(
						currentServerIndex).getServerId(),
				servers.get(currentServerIndex).getServerId()+userId);
		String url = Constants.getCheckRole(servers.get(currentServerIndex)
				.getServerIp())
				+ paras;
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String message) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> resultInfo) {
						if (resultInfo == null || resultInfo.result == null)
							return;

						try {
							JSONObject obj = new JSONObject(resultInfo
									.result);
							String name = obj.getJSONObject("result")
									.getJSONObject("player").getString("name");
							if (TextUtils.isEmpty(name)) {
								onRoleNotFound();
							} else {
								onRoleFound(name);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							onRoleNotFound();
						}
					}
				});
	}

	/**
	 * Set by generateOrder and read by checkOrder. Order checks therefore use the server and
	 * player from the latest order attempt, even if the selection changes afterwards.
	 */
	private String playerID = "",serverId="";

	/**
	 * Builds the player id by concatenating server id and userId, e.g. "12" and "345" give
	 * "12345", then requests an order for the selected product's pay id. On errorCode 0, the
	 * returned productId and userCenterOrderId start the purchase. A non-zero code, a parse error
	 * or a network failure re-arms the prepaid button; a non-zero code also shows the code in a
	 * toast.
	 */
	private void generateOrder() {
		playerID = servers.get(currentServerIndex).getServerId()
				+ userId;

		try {
			String productId =String.valueOf(paymentProducts.get(currentProductIndex).getPayId());
			serverId=servers.get(currentServerIndex).getServerId();
			String deviceID=String.valueOf(Utils.generateDeviceID(this));
			String paras = Utils.generateParamsForGenerateOrder(playerID,
					productId, PaymentConfig.CHANNEL.split("_")[0], serverId,deviceID);
			String url = Constants.getGenerateOrder(servers.get(
					currentServerIndex).getServerIp())
					+ paras;

			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST,
					url, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception, String message) {
							prepaid.setOnClickListener(MainActivity.this);
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> resultInfo) {
							if (resultInfo != null && resultInfo.result != null) {
								try {
									JSONObject obj = new JSONObject(resultInfo
											.result);
									if (obj.getInt("errorCode") == 0) {
										JSONObject res = obj
												.getJSONObject("result");
										GooglePay.getInstance()
												.pay(res.getString("productId"),
														res.getString("userCenterOrderId"));
									} else {
									Toast.makeText(context,"errorCode:" + obj.getInt("errorCode"), Toast.LENGTH_LONG).show();
									prepaid.setOnClickListener(MainActivity.this);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									prepaid.setOnClickListener(MainActivity.this);
								}
							}
						}
					});

		} catch (Exception e) {
			// Reached mainly when no product is chosen, because the -1 index fails the list
			// lookup.
			Toast.makeText(this, "選擇一個再儲值哦", Toast.LENGTH_SHORT).show();
			prepaid.setOnClickListener(this);
			e.printStackTrace();
		}
	}

	/**
	 * Shows a dialog when an order check does not confirm payment. Cancel just closes it. Confirm
	 * resends the saved paramJson through checkOrder, which can open this dialog again, so the
	 * user can retry until the check succeeds or they cancel.
	 */
	public void reCheck() {
		final AlertDialog alertDialog = new AlertDialog.Builder(context)
				.create();
		alertDialog.setTitle(context.getString(R.string.wuyou_check_title));
		alertDialog.setMessage(context.getString(R.string.wuyou_check_notice));
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
					alertDialog.cancel();
					break;
				case DialogInterface.BUTTON_POSITIVE:
					checkOrder(paramJson);
					break;
				}
			}
		};
		alertDialog.setButton(
				DialogInterface.BUTTON_NEGATIVE,
				context.getString(R.string.wuyou_cancel),
				listener);
		alertDialog.setButton(
				DialogInterface.BUTTON_POSITIVE,
				context.getString(R.string.wuyou_sure), listener);
		alertDialog.show();
	}

	/**
	 * Last order data handed to checkOrder, kept so reCheck can resend it unchanged.
	 */
	JSONObject paramJson = null;

	/**
	 * Verifies a purchase with the chosen server. The order id is read under PaymentConfig.ORDER;
	 * if it is missing, it stays null and is still passed on. Unlike checkRole, this sends the
	 * full PaymentConfig.CHANNEL together with the whole order JSON. Success needs errorCode 0 and
	 * a payState equal to SUCCESS in any letter case. Every other outcome, including a network
	 * failure or an unparsable body, opens reCheck, while a null body does nothing.
	 */
	private void checkOrder(JSONObject objdata) {
		String order = null;
		try {
			order = objdata.getString(PaymentConfig.ORDER);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		paramJson = objdata;
		String paras = Utils.generateParamsForCheckOrder(serverId, playerID,
				order, PaymentConfig.CHANNEL, paramJson.toString());
		String url = Constants.getCheckOrder(servers.get(currentServerIndex)
				.getServerIp())
				+ paras;
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				url.replaceAll(" ", ""),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String message) {
						reCheck();
					}

					@Override
					public void onSuccess(ResponseInfo<String> resultInfo) {
						if (resultInfo != null && resultInfo.result != null) {
							try {
								JSONObject obj = new JSONObject(resultInfo.result);
								if (obj.getInt("errorCode") == 0) {
									// getString yields the text form, so result may arrive either
									// as a nested object or as a string holding JSON.
									JSONObject res = new JSONObject(obj
											.getString("result"));
									String state = res.getString("payState");
									if (state.equalsIgnoreCase("SUCCESS")) {
										Log.i("GDZZTW", "checkOrder success");
										Toast.makeText(
												MainActivity.this,
												R.string.wuyou_sdk_pay_success,
												Toast.LENGTH_LONG)
												.show();
									} else {
										Log.i("GDZZTW", "checkOrder failed");
										reCheck();
									}
								} else {
									Log.i("GDZZTW", "checkOrder failed");
									reCheck();
								}

							} catch (JSONException e) {
								e.printStackTrace();
								reCheck();
							}
						}
					}
				});

	}

	/**
	 * Shows the role name and goes on to load the products for this server.
	 */
	private void onRoleFound(String role) {
		nickNameContainer.setVisibility(RelativeLayout.VISIBLE);
		notFoundRoleTips.setVisibility(TextView.INVISIBLE);
		nickname.setVisibility(TextView.VISIBLE);
		nickname.setText(role);
		getPaymentProducts();
	}

	/**
	 * Uses INVISIBLE rather than GONE for the products area, so it keeps its space in the layout
	 * while hidden.
	 */
	private void onRoleNotFound() {
		nickNameContainer.setVisibility(RelativeLayout.VISIBLE);
		notFoundRoleTips.setVisibility(TextView.VISIBLE);
		nickname.setVisibility(TextView.INVISIBLE);
		selectPrepaidAmountContainer.setVisibility(RelativeLayout.INVISIBLE);
	}

	/**
	 * Loads products for the chosen server, using the full channel and the same server-plus-userId
	 * player id. The product area is shown as soon as any body arrives, before parsing. The list
	 * is then replaced from result.paymetnInfoOutList and handed to the adapter.
	 */
	private void getPaymentProducts() {
		String paras = Utils.generateParamsForProducts(PaymentConfig.CHANNEL,
				servers.get(currentServerIndex).getServerId(),servers.get(currentServerIndex).getServerId()+userId);
		String url = Constants.getPaymentProduct(servers.get(
				currentServerIndex).getServerIp())
				+ paras;
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String message) {
						Log.i("wyht","getPaymentProducts() fail");
					}

					@Override
					public void onSuccess(ResponseInfo<String> resultInfo) {
						if (resultInfo != null && resultInfo.result != null) {
							Log.i("wyht","getProducts "+resultInfo.result);
							selectPrepaidAmountContainer.setVisibility(RelativeLayout.VISIBLE);
							try {
								JSONObject obj = new JSONObject(resultInfo.result);
								JSONArray array = obj.getJSONObject("result")
										.getJSONArray("paymetnInfoOutList");
								paymentProducts.clear();
								int length = array.length();
								for (int i = 0; i < length; i++) {
									JSONObject objData = array.getJSONObject(i);
									paymentProducts.add(PaymentProduct
											.create(objData));
								}
								initPaymentProductView(paymentProducts);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * The adapter is created and attached once; later calls only hand it the list. It receives the
	 * activity's own paymentProducts list, so clearing and refilling that list changes what the
	 * adapter shows.
	 */
	private void initPaymentProductView(ArrayList<PaymentProduct> data) {
		if (paymentInfoAdapter == null) {
			paymentInfoAdapter = new PaymentInfoAdapter(this);
			paymentProductList.setAdapter(paymentInfoAdapter);
		}
		paymentInfoAdapter.setData(data);
	}

	/**
	 * Lists server names in the order of servers, so the dialog position equals the server index.
	 * A role check runs only when userId is non-empty.
	 */
	private void showServerSelectDialog(Context context) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.select_server_tips);
		String[] items = new String[servers.size()];
		int size = servers.size();
		for (int i = 0; i < size; i++) {
			items[i] = servers.get(i).getName();
		}
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				currentServerIndex = which;
				serverName.setText(items[currentServerIndex]);
				if(userId!=null&&userId.length()!=0) {
					checkRole();
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Picking a game hides the nickname and product sections and shows the picked index in a
	 * toast. It then resolves the user id again by login type and reloads the server list for that
	 * game.
	 */
	private void showGameSelectDialog(Context context) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.select_game_tips);
		String[] items = new String[games.size()];
		int size = games.size();
		for (int i = 0; i < size; i++) {
			items[i] = games.get(i).getChannelName();
		}
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				currentGameIndex = which;
				gameName.setText(items[currentGameIndex]);
				nickNameContainer.setVisibility(RelativeLayout.GONE);
				selectPrepaidAmountContainer.setVisibility(RelativeLayout.GONE);
				Toast.makeText(MainActivity.this,currentGameIndex+"",Toast.LENGTH_SHORT).show();
				if(type.equals("quick")){
					getPlatformUser();
				}else if(type.equals("wuyou")){
					getPlatformUser();
				}else if(type.equals("facebook")){
					quick_uid="fb_"+uid;
					getUserIdByPlatform();
				}else if(type.equals("google")){
					quick_uid="gg_"+uid;
					getUserIdByPlatform();
				}
				initServerList();
			}
		});
		builder.create().show();
	}

	/**
	 * Renders paymentProducts rows. Each row's selection icon comes from the product's select
	 * flag, which the list's click handler sets.
	 */
	class PaymentInfoAdapter extends BaseAdapter {
		private ArrayList<PaymentProduct> data;
		private final LayoutInflater layoutInflater;

		public PaymentInfoAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		// 設置數據
		public void setData(ArrayList<PaymentProduct> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public PaymentProduct getItem(int position) {
			return data == null ? null : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses recycled rows through the ViewHolder stored in the tag. Products of type 2 show a
		 * monthly card label; all others show their amount in diamonds. The bonus line is empty
		 * when the bonus is 0 or less. The price joins the money value with the text from
		 * translateMoneyType, e.g. money 30 gives "30" followed by that text.
		 */
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.payment_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.initView(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			PaymentProduct paymentProduct = getItem(position);
			if (paymentProduct.isSelect()) {
				viewHolder.select.setImageResource(R.drawable.select_green);
			} else {
				viewHolder.select.setImageResource(R.drawable.select_gray);
			}
			if (paymentProduct.getProductType() == 2) {
				viewHolder.amount
						.setText("Monthly Card");
				if (paymentProduct.getBonus() > 0) {
					viewHolder.bonus.setText(String.format(
							"Monthly Card Gift %d Diamonds",
							paymentProduct.getBonus()));
				} else {
					viewHolder.bonus.setText("");
				}
			} else {
				viewHolder.amount.setText(String.format("%d Diamonds",
						paymentProduct.getAmount()));
				if (paymentProduct.getBonus() > 0) {
					viewHolder.bonus.setText(String.format("Gift %d Diamonds",
							paymentProduct.getBonus()));
				} else {
					viewHolder.bonus.setText("");
				}
			}
			viewHolder.money.setText(String.format("%d%s",
					paymentProduct.getMoney(),
					Utils.translateMoneyType(paymentProduct.getMoneyType())));
			return convertView;
		}
	}

	/**
	 * Caches a row's child views so getView does not look them up again for recycled rows.
	 */
	class ViewHolder {
		private ImageView select;
		private TextView amount;
		private TextView bonus;
		private TextView money;
		private TextView state;

		void initView(View convertView) {
			select = convertView.findViewById(R.id.select);
			amount = convertView.findViewById(R.id.amount);
			bonus = convertView.findViewById(R.id.bonus);
			money = convertView.findViewById(R.id.money);
			state = convertView.findViewById(R.id.state);
		}
	}
}
