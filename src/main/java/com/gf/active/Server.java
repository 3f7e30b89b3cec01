/*
 * Holds one server entry parsed from JSON the same way as PaymentProduct; getServerId returns the
 * id zero-padded to three characters through padLeft.
 */
package com.gf.active;

import org.json.JSONException;
import org.json.JSONObject;

public class Server {
	private int id;
	private String serverId;
	private String name;
	private String serverIp;
	
	public static Server create (JSONObject obj) {
		return new Server(obj);
	}
	
	private Server (JSONObject obj) {
		try {
			id = obj.getInt("id");
			serverId = obj.getString("serverId");
			name = obj.getString("name");
			serverIp = obj.getString("serverIp");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public int getId() {
		return id;
	}

	public String getServerId() {
		return padLeft (serverId, 3);
	}
	
	public String getName() {
		return name;
	}
	
	public String getServerIp() {
		return serverIp;
	}
	
	public static String padLeft(String str, int length){
        System.out.println("padLeft: before, s=" + str);
        // Right-aligns str to at least length characters, then turns every space into '0': "7"
        // becomes "007", "1234" stays as is, and spaces inside str also become '0'.
        String s = String.format("%"+length+"s", str).replace(' ', '0');
        System.out.println("padLeft: after, s=" + s);
        return s;
     }
}
