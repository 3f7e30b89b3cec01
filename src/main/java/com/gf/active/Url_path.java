/*
 * Builds the query URL for a platform user lookup. The base address comes from a system property,
 * falls back to a built-in default, and can be replaced at runtime.
 */
package com.gf.active;

import com.gf.utils.Utils;

import java.util.TreeMap;

/**
 * @desc 保存服务端端访问地址
 * 
 */
public class Url_path {
	public static String GETPLATFORMUSERID_URL = "http://" + System.getProperty("takee.usercenter.host", "203.0.113.5") + "/usercenterWeb/client/UserService/getPlatformUser?";
	public static String getGetplatformuseridUrl(String channelId, String params) {
		// A TreeMap hands the keys to generateParamsForPlayer in sorted order: channelId, gameKey,
		// params.
		TreeMap<String, String> aParamList = new TreeMap<String, String>();
		aParamList.put("channelId", channelId);
		aParamList.put("params", params);
		aParamList.put("gameKey", "");
		
		String strParam =  Utils.generateParamsForPlayer(aParamList);
		return GETPLATFORMUSERID_URL + strParam;
	}
	public static void setGetplatformuseridUrl(String getplatformuseridUrl) {
		GETPLATFORMUSERID_URL = getplatformuseridUrl;
	}
	
	
}
