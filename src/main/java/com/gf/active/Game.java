/*
 * Wraps one game-list entry parsed from a JSONObject and exposes its name, channel name, channel
 * id and URL as read-only strings.
 */
package com.gf.active;

import org.json.JSONException;
import org.json.JSONObject;

public class Game {

	private String name;

	private String channelName;

	private String channelId;

	private String url;

	public static Game create(JSONObject obj){
		return new Game(obj);
	}

	/**
	 * If a key is missing, getString throws and the stack trace is printed. The field for that key
	 * and those after it stay null, and the object is still returned.
	 */
	private Game(JSONObject obj){
		try {
			name = obj.getString("name");
			channelName = obj.getString("channelName");
			channelId = obj.getString("channelId");
			url = obj.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public String getName() {
		return name;
	}

	public String getChannelName() {
		return channelName;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getUrl() {
		return url;
	}
}
