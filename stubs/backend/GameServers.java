/*
 * Stand-in for the game's servers, which are not on this machine: the game list, the user center, each
 * game's server list and game servers, and the wallet download, all on one HTTP server on 127.0.0.1.
 * It answers from the request and the small data file beside it (games.json); the user ids it hands out
 * and the orders it issues are kept while it runs. The wallet download is the file that games.json names.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServers {
	private final JSONObject data;
	private final String host;
	private final Map<String, String> orders = new HashMap<String, String>();

	private GameServers(JSONObject data, String host) {
		this.data = data;
		this.host = host;
	}

	/** Starts the stand-in on a free port of 127.0.0.1 and returns its host:port. */
	public static String start() throws IOException, JSONException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String host = "127.0.0.1:" + server.getAddress().getPort();
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/games.json")),
				StandardCharsets.UTF_8));
		final GameServers servers = new GameServers(data, host);
		server.createContext("/", exchange -> servers.handle(exchange));
		server.start();
		return host;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String path = exchange.getRequestURI().getPath();
		String body;
		try {
			body = answer(path, query(exchange.getRequestURI().getRawQuery()));
			if (body == null) {
				status = 404;
				body = "not found";
			}
		} catch (JSONException e) {
			status = 400;
			body = e.toString();
		}
		byte[] bytes = status == 200 && path.equals("/wallet/pay.apk") ? Files.readAllBytes(Paths.get(body))
				: body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> params = new HashMap<String, String>();
		if (raw == null) return params;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return params;
	}

	private String answer(String path, Map<String, String> q) throws JSONException {
		JSONArray games = data.getJSONArray("games");
		switch (path) {
		case "/app_pay/game_list.php": {
			JSONArray list = new JSONArray();
			for (int i = 0; i < games.length(); i++) {
				JSONObject g = games.getJSONObject(i);
				list.put(new JSONObject().put("name", g.getString("name")).put("channelName", g.getString("channelName"))
						.put("channelId", g.getString("channelId"))
						.put("url", "http://" + host + "/server_list?game=" + g.getString("id")));
			}
			return list.toString();
		}
		case "/server_list":
			for (int i = 0; i < games.length(); i++) {
				if (!games.getJSONObject(i).getString("id").equals(q.get("game"))) continue;
				JSONArray list = new JSONArray(games.getJSONObject(i).getJSONArray("servers").toString());
				for (int s = 0; s < list.length(); s++) list.getJSONObject(s).put("serverIp", host);
				return list.toString();
			}
			return null;
		case "/usercenterWeb/client/UserService/getPlatformUser": {
			JSONObject login = new JSONObject(q.get("params"));
			return result(new JSONObject().put("platformUserId", login.getString("type") + "_" + login.getString("uid")));
		}
		case "/usercenterWeb/client/UserService/getUserIdByPlatform": {
			JSONObject users = data.getJSONObject("users");
			String platformUserId = q.get("platformUserId");
			if (platformUserId == null) throw new JSONException("no platformUserId");
			if (!users.has(platformUserId)) users.put(platformUserId, String.valueOf(6000 + users.length()));
			return result(users.getString(platformUserId));
		}
		case "/gundam/server/queryPlayerWallet":
			return result(new JSONObject().put("player",
					new JSONObject().put("name", data.getJSONObject("roles").optString(q.get("playerId"), ""))));
		case "/gundam/server/payment/getPaymentInfoWallet":
			return result(new JSONObject().put("paymetnInfoOutList", data.getJSONArray("products")));
		case "/gundam/server/payment/generateOrderWallet": {
			JSONObject product = product(q.get("payId"));
			if (product == null) return new JSONObject().put("errorCode", 1).toString();
			if (!product.optBoolean("onSale", true)) return new JSONObject().put("errorCode", 2).toString();
			String order = "O" + (100000 + orders.size() + 1);
			orders.put(order, product.getString("productId"));
			return new JSONObject().put("errorCode", 0).put("result", new JSONObject()
					.put("productId", product.getString("productId")).put("userCenterOrderId", order)).toString();
		}
		case "/gundam/server/payment/checkOrderWallet": {
			JSONObject paid = new JSONObject(q.get("paramJson"));
			String productId = orders.get(q.get("gameOrderId"));
			boolean success = productId != null && "success".equals(paid.optString("state"))
					&& productId.equals(paid.optString("productId"));
			return new JSONObject().put("errorCode", 0)
					.put("result", new JSONObject().put("payState", success ? "SUCCESS" : "FAILED")).toString();
		}
		case "/wallet/pay.apk":
			return data.getString("wallet");
		default:
			return null;
		}
	}

	private JSONObject product(String payId) throws JSONException {
		JSONArray products = data.getJSONArray("products");
		for (int i = 0; i < products.length(); i++) {
			if (products.getJSONObject(i).optString("payId").equals(payId)) return products.getJSONObject(i);
		}
		return null;
	}

	private static String result(Object result) throws JSONException {
		return new JSONObject().put("result", result).toString();
	}
}
