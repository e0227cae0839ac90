// Small working replacement for the push provider's JSON HTTP API, on a loopback port: it keeps the
// devices registered per application and answers registerDevice and unregisterDevice.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Binds an HTTP server to a system-chosen loopback port and routes each request under the JSON
 * prefix by its last path segment. devices returns the live per-application map those requests
 * change, creating it if absent. Every reply has HTTP status 200; the outcome is only in
 * status_code.
 */
public class PushProviderStandIn {

	private final HttpServer server;

	/**
	 * Push token by hwid, per application.
	 */
	private final Map<String, Map<String, String>> devices = new ConcurrentHashMap<String, Map<String, String>>();

	//----------------------------------------------------------------------------------------------

	public PushProviderStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/json/1.3/", this::handle);
		server.start();
	}

	public String url() {
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/json/1.3/";
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * The devices registered for an application: push token by hwid.
	 */
	public Map<String, String> devices(String application) {
		return devices.computeIfAbsent(application, key -> new ConcurrentHashMap<String, String>());
	}

	//----------------------------------------------------------------------------------------------

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String method = path.substring(path.lastIndexOf('/') + 1);
		int status = 200;
		String message = "OK";

		try {
			JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("request");
			String application = request.optString("application", null);
			String hwid = request.optString("hwid", null);
			String token = request.optString("push_token", null);

			if (application == null || hwid == null || "registerDevice".equals(method) && token == null) {
				status = 210;
				message = "missing application, hwid or push_token";
			} else if ("registerDevice".equals(method)) {
				devices(application).put(hwid, token);
			} else if ("unregisterDevice".equals(method)) {
				devices(application).remove(hwid);
			} else {
				status = 400;
				message = "unknown method " + method;
			}
		} catch (Exception e) {
			status = 400;
			message = "bad request: " + e.getMessage();
		}

		String answer = "{\"status_code\":" + status + ",\"status_message\":" + JSONObject.quote(message) + ",\"response\":null}";
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	//----------------------------------------------------------------------------------------------

}
