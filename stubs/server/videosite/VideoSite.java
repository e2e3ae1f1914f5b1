// Stands in for the video site's API, which can't be had here: a small HTTP server on a loopback
// port that answers the player's four requests from the videos in videos.json beside it.
package videosite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSite {
	private final HttpServer server;
	private final JSONArray videos;
	/** Each request that arrived, as path?query. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	public VideoSite() throws Exception {
		try (InputStream in = VideoSite.class.getResourceAsStream("videos.json")) {
			videos = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The root that the app's jplayer.server property takes. */
	public String getRoot() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		requests.add(path + "?" + query);
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] keyValue = pair.split("=", 2);
				params.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
			}
		}
		JSONObject answer = null;
		try {
			if (path.equals("/video")) {
				answer = find("vid", Integer.parseInt(params.get("vid")));
			} else if (path.equals("/videourl")) {
				String url = new String(Base64.getUrlDecoder().decode(params.get("url")), StandardCharsets.UTF_8);
				JSONObject video = find("url", url);
				if (video != null) {
					answer = new JSONObject().put("videoFileInfos", video.getJSONArray("videoFileInfos"));
				}
			} else if (path.equals("/time")) {
				answer = new JSONObject().put("time", System.currentTimeMillis() / 1000);
			} else if (path.equals("/updatevid")) {
				System.out.println("video site: refreshing the sources of vid " + params.get("vid"));
				answer = new JSONObject().put("vid", Integer.parseInt(params.get("vid")));
			}
		} catch (Exception e) {
			// A malformed request is answered like an unknown one.
		}
		byte[] body = (answer == null ? "{}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JSONObject find(String key, Object value) throws JSONException {
		for (int i = 0; i < videos.length(); i++) {
			JSONObject video = videos.getJSONObject(i);
			if (String.valueOf(value).equals(video.optString(key))) {
				return video;
			}
		}
		return null;
	}
}
