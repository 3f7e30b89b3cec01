/*
 * Builds signed query strings for server requests, and derives a numeric device identifier. Each
 * generateParamsFor* method fills a TreeMap with fixed version fields, the caller's values and the
 * current time in milliseconds. It then hands the map to generateParams, which signs the sorted
 * pairs with an MD5 digest, stores the digest under "sig", and joins URL-encoded pairs with '&'.
 * generateDeviceID hashes the telephony device id, or failing that the Wi-Fi MAC address, and
 * returns 0 when neither is available.
 */
package com.gf.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Utils {
    /**
     * MD5加密
     */
    public static String MD5Encode(String str){
        // Uses the platform default charset, so the same text can hash differently on devices with
        // different defaults.
        return MD5Encode(str.getBytes()); 
    }
    
    public static String MD5Encode(byte[] source){
        StringBuffer result = new StringBuffer();
        try {
            
            // Each byte becomes two lowercase hex digits, giving 32 characters. If the digest
            // cannot be created, the catch leaves the buffer empty and an empty string is
            // returned.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(source);
            byte digest[] = md.digest();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xFF turns a signed byte such as -1 into 255 ("ff"). A small value
                // such as 0x0A gives "a", which the next step pads to "0a".
                String hex = Integer.toHexString(0xFF & digest[i]);
                if (hex.length() < 2){
                    hex = "0" + hex;
                }
                result.append(hex);                       
            }
        }catch (Exception e) {
            e.printStackTrace();
        }           
        return result.toString();    
    }
    
	public static String translateMoneyType(String moneyCode) {
		// Matching ignores case, so "usd" gives "$"; unrecognised codes come back unchanged; a
		// null code throws on equalsIgnoreCase.
		String result = moneyCode;
		if (moneyCode.equalsIgnoreCase("RMB"))
			result = "RMB";
		else if (moneyCode.equalsIgnoreCase("TWD"))
			result = "NT$";
		else if (moneyCode.equalsIgnoreCase("USD"))
			result = "$";
		return result;
	}
	
    /**
     * Sorts the keys and concatenates key=value with no separators, skipping ignoreKey and writing
     * null values as empty. For example, {b=2, a=1} gives "a=1b=2".
     */
    public static final String generateNormalizedString(Map<String, String> parameters, String ignoreKey) {  
        Set<String> keys = parameters.keySet();  
        List<String> keyList = new ArrayList<String>(keys);  
        Collections.sort(keyList);
        StringBuilder sb = new StringBuilder();  
        for (String key : keyList) {  
            if (key.equals(ignoreKey))  
                continue;
            String value = parameters.get(key);  
            sb.append(key).append('=').append(value == null ? "" : value);
        }  
        Log.i("wyht", "sb+" + sb.toString());
        return sb.toString();  
    }  
  
    public static String generateSigForPlayer(Map<String, String> parameters, String secret) {  
        String normalizedString = generateNormalizedString(parameters, "sig");  
        // The secret wraps both ends here: secret + "a=1b=2" + secret, whereas generateSig only
        // appends it.
        String input = secret + normalizedString + secret;
        String signature = MD5Encode(input).toLowerCase();  
        return signature;  
    }  
      
	public static String generateSig(Map<String, String> parameters,
			String secret) {
		String normalizedString = generateNormalizedString(parameters, "sig");
		String input = new StringBuilder(normalizedString).append(secret)
				.toString();
		String signature = MD5Encode(input).toLowerCase();
		return signature;
	}
    public static String generateParamsForPlayer(Map<String,String> data){
    	StringBuffer stringBuffer = new StringBuffer();
        // The signature is computed before "sig" is added, and generateNormalizedString skips
        // "sig" anyway, so the digest never covers itself. The map passed in is changed by this
        // put.
        data.put("sig", generateSigForPlayer(data,"SIGN_KEY_PLACEHOLDER"));
        // The order of pairs follows the map's own iteration, while the signature always uses
        // sorted order.
        for(String key : data.keySet()){
        	stringBuffer.append(key).append("=").append(URLEncoder.encode(data.get(key))).append("&");
        }
        // Drops the trailing '&'; the map always holds at least "sig", so the buffer is never
        // empty here.
        stringBuffer.deleteCharAt(stringBuffer.length()-1);
        return stringBuffer.toString();
    }
    public static String generateParams(Map<String,String> data){
    	StringBuffer stringBuffer = new StringBuffer();
    	// Callers pass TreeMaps, so the pairs below come out in key order, with "sig" placed
    	// alphabetically among them.
    	data.put("sig", generateSig(data,"SIGN_KEY_PLACEHOLDER"));
    	for(String key : data.keySet()){
    		stringBuffer.append(key).append("=").append(URLEncoder.encode(data.get(key))).append("&");
    	}
    	stringBuffer.deleteCharAt(stringBuffer.length()-1);
    	return stringBuffer.toString();
    }
    
    public static String generateParamsForProducts(String channel, String serverId,String playerId){
        TreeMap<String,String> data = new TreeMap<String,String>();
        data.put("channel", channel);
        data.put("serverId", serverId);
        // A fresh millisecond timestamp means two calls with the same arguments yield different
        // signatures.
        data.put("time", String.valueOf(System.currentTimeMillis()));
        data.put("paymentType", "client");
        data.put("playerId", playerId);
        
       return generateParams(data);
    }
    
	public static String generateParamsForCheckRole(String channel,
			String serverId, String playerId) {
		TreeMap<String, String> data = new TreeMap<String, String>();
		data.put("appVersion", "1.0");
		data.put("appVersionCode", "1.0");
		data.put("resVersion", "1.0");
		data.put("channel", channel);
		data.put("serverId", serverId);
		data.put("sessionKey", "prepaidassistant");
		data.put("time", String.valueOf(System.currentTimeMillis()));
		data.put("playerId", playerId);

		return generateParams(data);
	}

    
	public static String generateParamsForGenerateOrder(String playerID,
			String payId, String channelId, String serverId,String deviceId) {

		TreeMap<String, String> data = new TreeMap<String, String>();
		data.put("appVersion", "1.0");
		data.put("appVersionCode", "1.0");
		data.put("resVersion", "1.0");
		data.put("playerId", playerID);
		data.put("payId", payId);
		data.put("channel", channelId);
		data.put("serverId", serverId);
		data.put("deviceId", deviceId);
		data.put("time", String.valueOf(System.currentTimeMillis()));

		return generateParams(data);
	}
	
	public static String generateParamsForCheckOrder(String serverId, String playerId, String gameOrderId, String channelId, String paramJson){
		TreeMap<String, String> data = new TreeMap<String, String>();
		// serverId and playerId are sent only when non-empty, so they take part in the signature
		// only in that case.
		if (serverId!=null && serverId.length()>0) {
			data.put("serverId", serverId);
			Log.e("TAG", "serverId===>"+ serverId);
		}
		if (playerId!=null && playerId.length()>0) {
			data.put("playerId", playerId);
			Log.e("TAG", "playerId===>"+ playerId);
		}
		data.put("appVersion", "1.0");
		data.put("appVersionCode", "1.0");
		data.put("resVersion", "1.0");
		data.put("gameOrderId", gameOrderId);
		data.put("channel", channelId);
		data.put("paramJson", paramJson);
		data.put("time", String.valueOf(System.currentTimeMillis()));

		return generateParams(data);
	}
	
	public static int  generateDeviceIDByMacAddress(Context context){
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String localMacAddress = info.getMacAddress();
		// The MAC string's hashCode is returned; 0 signals that no address was available.
		if (!TextUtils.isEmpty(localMacAddress)) {
			return localMacAddress.hashCode();
		}
		
		return 0;
	}
		
	public static int generateDeviceIDByDeviceID(Context context){
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId();
		if (!TextUtils.isEmpty(deviceId)) {
			return deviceId.hashCode();
		}
		
		return 0;

	}
	
	public static int generateDeviceID(Context context){
		int deviceID = generateDeviceIDByDeviceID(context);
		// A hash that happens to equal 0 is treated like a missing id, so the MAC-based value is
		// used instead.
		if (deviceID == 0) {
			deviceID = generateDeviceIDByMacAddress(context);
		}
		return deviceID;
	}
	
	
}
