// Stand-in for the app's web service (the maker's server, not reachable here): app/get/ registers
// devices, app/items/ lists an app's items, and img/ serves a solid-colour placeholder PNG for each
// image that the data names. Apps and items come from apps.json beside this file.
package service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

public class WebService {
	/** device_id -> device_reg_id of every device registered so far. */
	public final Map<String, Integer> devices = new ConcurrentHashMap<>();
	private final JSONObject apps;
	private final String base;
	private final HttpServer server;

	/** Listens on the host and port of baseUrl, which ends in "/". */
	public WebService(String baseUrl) throws IOException, JSONException {
		base = baseUrl;
		apps = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/service/apps.json")), StandardCharsets.UTF_8));
		URI uri = URI.create(baseUrl);
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		if (path.startsWith("/img/")) {
			BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			Graphics graphics = image.getGraphics();
			graphics.setColor(new Color(path.hashCode() & 0xffffff));
			graphics.fillRect(0, 0, 64, 64);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			body = png.toByteArray();
		} else {
			Map<String, String> query = new HashMap<>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			try {
				boolean signedIn = exchange.getRequestHeaders().getFirst("api_email") != null
						&& exchange.getRequestHeaders().getFirst("api_password") != null;
				body = answer(path, query, signedIn).toString().getBytes(StandardCharsets.UTF_8);
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private JSONObject answer(String path, Map<String, String> query, boolean signedIn) throws JSONException {
		String appId = query.get("app_id");
		JSONObject app = apps.optJSONObject(String.valueOf(appId));
		if (!signedIn) return error("api_email and api_password are required");
		if (app == null) return error("Application " + appId + " not found");
		JSONObject answer = new JSONObject().put("response", "success");
		if (path.equals("/app/get/")) {
			answer.put("device_reg_id", devices.computeIfAbsent(String.valueOf(query.get("device_id")), id -> devices.size() + 1));
			JSONObject data = new JSONObject().put("total_items", String.valueOf(app.getJSONArray("items").length()));
			JSONObject banner = app.optJSONObject("banner");
			if (banner != null) {
				data.put("banner", new JSONObject().put("image", base + "img/" + banner.getString("image")).put("url", banner.getString("url")));
			}
			return answer.put("data", data);
		}
		if (path.equals("/app/items/")) {
			return answer.put("data", items(app.getJSONArray("items"), appId, query.get("order"), "DESC".equalsIgnoreCase(query.get("sort"))));
		}
		return error("Unknown request " + path);
	}

	/** The items sorted on the order key, each with its image address and its children nested under childs. */
	private JSONArray items(JSONArray stored, String appId, String order, boolean descending) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < stored.length(); i++) {
			JSONObject item = new JSONObject(stored.getJSONObject(i).toString());
			JSONArray childs = items(item.optJSONArray("childs") == null ? new JSONArray() : item.getJSONArray("childs"), appId, order, descending);
			list.add(item.put("application_id", appId).put("src", base + "img/" + item.getString("src"))
					.put("childs", childs).put("count_child", String.valueOf(childs.length())));
		}
		list.sort((a, b) -> {
			String x = a.optString(order), y = b.optString(order);
			int c = x.matches("-?\\d+") && y.matches("-?\\d+") ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
			return descending ? -c : c;
		});
		return new JSONArray(list);
	}

	private static JSONObject error(String message) throws JSONException {
		return new JSONObject().put("response", "error").put("message", message);
	}
}
