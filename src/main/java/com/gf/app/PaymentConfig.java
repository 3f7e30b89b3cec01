/*
 * Static settings for the purchase activity: the key and debug flag given to IabHelper, the JSON
 * field names of the check-order payload, and the check-order endpoint.
 */
package com.gf.app;

public class PaymentConfig {

    public static String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    // 是否是debug模式
    public static boolean debugMode = false;


    /********* check order param name *********/
    public static String CHANNEL = "12000006_IOSTAIWAN";
    public static String ORDER = "order";
    public static String PACKAGENAME = "packageName";
    public static String PURCHASETOKEN = "purchaseToken";
    public static String PRODUCTID = "productId";
    public static String PLATFORMORDER = "platformOrder";
    public static String STATE = "state";
    public static String STATE_SUCCESS = "success";
    public static String STATE_FAILED = "failed";
    public static String TYPE = "type";
    public static String UID = "uid";
    public static String TOKEN = "token";
    public static String CHECK_ORDER = "/gundam/server/payment/checkOrderWallet?";



    public static String getCheckOrder(String serverIp) {
        return "http://" + serverIp + CHECK_ORDER;
    }

}
