package com.gf.active;

public class Constants {
	public static final String GUNDAM = "gundam:";
	public static final String GUNDAM_2015 = "GUNDAM_2015";
	
	public static final String LOGIN_INFO = "login_info";
	public static final String UID = "uid";
	public static final String TOKEN = "token";
	public static final String ORDER = "order";
	public static final String STATE = "state";
	public static final String SIG = "sig";

	public static final String STATE_SUCCESS = "success";
	public static final String STATE_FAILED = "failed";

	/**
	 * The host comes from a system property when the class loads, with a built-in default. Setting
	 * the property after the class has loaded has no effect here.
	 */
	public static final String SERVER_IP = "http://" + System.getProperty("takee.gamelist.host", "203.0.113.48") + "/app_pay/game_list.php";

	/**
	 * These paths are not final, so reassigning one changes what its getter returns from then on.
	 */
	public static String CHECK_ORDER = "/gundam/server/payment/checkOrderWallet?";
	public static String PAYMENT_PRODUCT = "/gundam/server/payment/getPaymentInfoWallet?";
	public static String CHECK_ROLE = "/gundam/server/queryPlayerWallet?";
	public static String GENERATE_ORDER = "/gundam/server/payment/generateOrderWallet?";

	public static String getCheckOrder(String ip){
		return "http://"+ip + CHECK_ORDER;
	}

	public static String getPaymentProduct(String ip){
		return "http://"+ip + PAYMENT_PRODUCT;
	}

	public static String getCheckRole(String ip){
		return "http://"+ip + CHECK_ROLE;
	}

	public static String getGenerateOrder(String ip){
		return "http://"+ip + GENERATE_ORDER;
	}

	/**
	 * The two %s placeholders take the device id and then a random value, in that order, through
	 * String.format.
	 */
	public static final String LOGIN_URL = "http://api.gamehub.example/index.php?deviceid=%s&random=%s";

	public static final String GETUSERIDBYPLATFORM_URL = "http://" + System.getProperty("takee.usercenter.host", "203.0.113.5") + "/usercenterWeb/client/UserService/getUserIdByPlatform?";
}
