/*
 * Each request is handled under the server's lock, which the starter's setup methods share. Before
 * routing, a token is resolved to its owner: a user id for user tokens, or "app:" plus the app id
 * for app tokens. An unknown token fails with code 190 before any path is looked at, login
 * included. New tokens and created objects draw on one counter that starts at 1000.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Facebook's Graph server: loopback HTTP, in memory, started in-process by the
 * example and the tests. Its starter adds users, friends, apps and the one user who is signed in;
 * everything it answers is computed from what it stored. Under {@link #url()} it serves
 * dialog/oauth (the login), oauth/access_token (app tokens), me, USER/scores (POST), APP/scores
 * (every user's latest score), apprequests (create, GET id, DELETE id_userId) and any other object
 * or edge, stored and read back as plain objects. A POST to any other path stands for the game's
 * own server: it is recorded and answered true. Errors are {"error":{"code":..,"message":..}}
 * with status 400.
 */
public class GraphServer {

	private final HttpServer http;
	private final Map<String, JSONObject> objects = new LinkedHashMap<String, JSONObject>();
	private final Map<String, List<String>> edges = new HashMap<String, List<String>>();
	/** access token → the user or app it stands for, and the permissions it grants. */
	private final Map<String, String> tokenOwners = new HashMap<String, String>();
	private final Map<String, Set<String>> tokenPermissions = new HashMap<String, Set<String>>();
	private final Map<String, String> appSecrets = new HashMap<String, String>();
	/** app → user → latest score */
	private final Map<String, Map<String, Integer>> scores = new HashMap<String, Map<String, Integer>>();
	private final Map<String, List<Map<String, String>>> recorded = new HashMap<String, List<Map<String, String>>>();
	private String signedIn;
	private int nextId = 1000;

	private GraphServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server on a free loopback port. */
	public static GraphServer start() throws IOException {
		return new GraphServer();
	}

	public void stop() {
		http.stop(0);
	}

	/** The Graph's base URL, ending in '/'. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/graph/";
	}

	/** A URL outside the Graph, where POSTs are recorded (the game's own server). */
	public String otherUrl(String path) {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/" + path;
	}

	public synchronized void addUser(String id, String firstName, String lastName) {
		JSONObject user = new JSONObject();
		put(user, "id", id);
		put(user, "name", firstName + " " + lastName);
		put(user, "first_name", firstName);
		put(user, "last_name", lastName);
		objects.put(id, user);
	}

	public synchronized void addFriends(String userId, String friendId) {
		edge(userId + "/friends").add(friendId);
		edge(friendId + "/friends").add(userId);
	}

	public synchronized void addApp(String appId, String secret) {
		appSecrets.put(appId, secret);
	}

	/** The user that a login signs in as; null signs everybody out, so logins are cancelled. */
	public synchronized void signIn(String userId) {
		signedIn = userId;
	}

	/** A stored object, or null. */
	public synchronized JSONObject object(String id) {
		return objects.get(id);
	}

	/** The ids on an edge such as "USER/feed". */
	public synchronized List<String> edgeIds(String path) {
		return new ArrayList<String>(edge(path));
	}

	/** The forms POSTed to a path outside the Graph, oldest first. */
	public synchronized List<Map<String, String>> recorded(String path) {
		List<Map<String, String>> forms = recorded.get(path);
		return forms == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(forms);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getRawPath().substring(1);
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		int status = 200;
		String answer;
		try {
			if (!path.startsWith("graph/")) {
				if (!method.equals("POST")) throw new GraphError(404, 100, "Unknown path " + path);
				List<Map<String, String>> forms = recorded.get(path);
				if (forms == null) recorded.put(path, forms = new ArrayList<Map<String, String>>());
				forms.add(params);
				answer = "true";
			} else {
				answer = graph(method, path.substring("graph/".length()), params);
			}
		} catch (GraphError e) {
			status = e.status;
			JSONObject error = new JSONObject();
			put(error, "code", e.code);
			put(error, "message", e.getMessage());
			JSONObject body = new JSONObject();
			put(body, "error", error);
			answer = body.toString();
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String graph(String method, String path, Map<String, String> params) throws GraphError {
		String token = params.remove("access_token");
		String caller = token == null ? null : tokenOwners.get(token);
		if (token != null && caller == null) throw new GraphError(400, 190, "Invalid OAuth access token.");

		if (path.equals("dialog/oauth")) return login(token, params);
		if (path.equals("oauth/access_token")) return appToken(params);

		String[] parts = path.split("/");
		// Here "me" becomes the caller's id, so me/scores with a user token turns into
		// USER/scores, which postScore then rejects for lacking an app token.
		if (parts[0].equals("me")) {
			if (caller == null || caller.startsWith("app:")) {
				throw new GraphError(400, 2500, "An active access token must be used to query information about the current user.");
			}
			parts[0] = caller;
		}
		if (parts.length > 2) throw new GraphError(400, 100, "Unknown path " + path);
		String id = parts[0];
		String edge = parts.length > 1 ? parts[1] : null;

		if (method.equals("GET")) {
			if (edge == null) return found(id).toString();
			if (edge.equals("scores")) return appScores(id);
			JSONArray data = new JSONArray();
			for (String member : edge(id + "/" + edge)) data.put(objects.get(member));
			JSONObject list = new JSONObject();
			put(list, "data", data);
			return list.toString();
		}
		if (method.equals("DELETE")) {
			if (edge == null) return delete(id);
			throw new GraphError(400, 100, "Unsupported delete request.");
		}
		if (!method.equals("POST")) throw new GraphError(405, 100, "Unsupported method " + method);
		if (edge == null) {
			JSONObject object = objects.get(id);
			if (object == null) objects.put(id, object = new JSONObject());
			put(object, "id", id);
			for (Map.Entry<String, String> field : params.entrySet()) put(object, field.getKey(), field.getValue());
			return success();
		}
		if (edge.equals("scores")) return postScore(caller, id, params);
		if (edge.equals("apprequests")) return appRequest(caller, id, params);
		JSONObject created = create(caller, params);
		edge(id + "/" + edge).add(created.optString("id"));
		JSONObject answer = new JSONObject();
		put(answer, "id", created.optString("id"));
		return answer.toString();
	}

	/** The login: a token for the signed-in user, granting the scope asked for. */
	private String login(String token, Map<String, String> params) throws GraphError {
		if (signedIn == null) throw new GraphError(400, 4201, "User canceled log in.");
		// The caller keeps a token it already holds for the signed-in user; otherwise a new one is
		// issued. In both cases the requested scope is added to that token's permissions.
		if (token == null || !signedIn.equals(tokenOwners.get(token))) {
			token = "user-token-" + nextId++;
			tokenOwners.put(token, signedIn);
			tokenPermissions.put(token, new LinkedHashSet<String>());
		}
		String scope = params.get("scope");
		for (String permission : scope == null ? new String[0] : scope.split(",")) {
			if (!permission.trim().isEmpty()) tokenPermissions.get(token).add(permission.trim());
		}
		JSONObject answer = new JSONObject();
		put(answer, "access_token", token);
		put(answer, "permissions", new JSONArray(tokenPermissions.get(token)));
		return answer.toString();
	}

	/** Client credentials: an app token, in the form access_token=TOKEN. */
	private String appToken(Map<String, String> params) throws GraphError {
		String appId = params.get("client_id");
		String secret = appSecrets.get(appId);
		if (secret == null || !secret.equals(params.get("client_secret"))) {
			throw new GraphError(400, 101, "Error validating client secret.");
		}
		String token = "app-token-" + nextId++;
		tokenOwners.put(token, "app:" + appId);
		return "access_token=" + token;
	}

	private String postScore(String caller, String userId, Map<String, String> params) throws GraphError {
		if (caller == null || !caller.startsWith("app:")) {
			throw new GraphError(400, 15, "This method must be called with an app access_token.");
		}
		found(userId);
		try {
			Map<String, Integer> appScores = scores.get(caller.substring(4));
			if (appScores == null) scores.put(caller.substring(4), appScores = new LinkedHashMap<String, Integer>());
			appScores.put(userId, Integer.parseInt(params.get("score")));
		} catch (NumberFormatException e) {
			throw new GraphError(400, 100, "(#100) score must be an integer.");
		}
		return "true";
	}

	/** Every user's latest score in the app, best first. */
	private String appScores(String appId) {
		List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>();
		if (scores.containsKey(appId)) entries.addAll(scores.get(appId).entrySet());
		// This sorts by descending score, and ties keep insertion order because List.sort is
		// stable. For example, {a:5, b:9, c:5} gives b, a, c.
		entries.sort((a, b) -> b.getValue() - a.getValue());
		JSONArray data = new JSONArray();
		for (Map.Entry<String, Integer> entry : entries) {
			JSONObject score = new JSONObject();
			put(score, "user", reference(entry.getKey()));
			put(score, "score", entry.getValue());
			data.put(score);
		}
		JSONObject list = new JSONObject();
		put(list, "data", data);
		return list.toString();
	}

	/** An app request from the caller to the users in "to" (or to the path's user). */
	private String appRequest(String caller, String userId, Map<String, String> params) throws GraphError {
		String to = params.remove("to");
		JSONObject request = create(caller, params);
		JSONArray recipients = new JSONArray();
		JSONArray ids = new JSONArray();
		for (String recipient : (to == null ? userId : to).split(",")) {
			if (recipient.trim().isEmpty()) continue;
			recipients.put(reference(recipient.trim()));
			ids.put(recipient.trim());
			edge(recipient.trim() + "/apprequests").add(request.optString("id"));
		}
		if (ids.length() == 0) throw new GraphError(400, 100, "(#100) No recipients.");
		put(request, "to", recipients);
		JSONObject answer = new JSONObject();
		put(answer, "request", request.optString("id"));
		put(answer, "to", ids);
		return answer.toString();
	}

	/** Deletes an object, or with REQUEST_USER one recipient's copy of an app request. */
	private String delete(String id) throws GraphError {
		if (objects.remove(id) != null) return success();
		// An id such as 1005_2 names request 1005 as sent to user 2. That user is dropped from the
		// request's "to" and from 2/apprequests, and the request itself goes once no recipients
		// remain.
		int split = id.lastIndexOf('_');
		JSONObject request = split < 0 ? null : objects.get(id.substring(0, split));
		JSONArray to = request == null ? null : request.optJSONArray("to");
		for (int i = 0; to != null && i < to.length(); i++) {
			if (to.optJSONObject(i).optString("id").equals(id.substring(split + 1))) {
				to.remove(i);
				edge(id.substring(split + 1) + "/apprequests").remove(id.substring(0, split));
				if (to.length() == 0) objects.remove(id.substring(0, split));
				return success();
			}
		}
		throw new GraphError(400, 100, "(#100) Unsupported delete request: " + id);
	}

	private JSONObject create(String caller, Map<String, String> fields) {
		JSONObject object = new JSONObject();
		String id = String.valueOf(nextId++);
		put(object, "id", id);
		if (caller != null && !caller.startsWith("app:")) put(object, "from", reference(caller));
		for (Map.Entry<String, String> field : fields.entrySet()) put(object, field.getKey(), field.getValue());
		objects.put(id, object);
		return object;
	}

	private JSONObject found(String id) throws GraphError {
		JSONObject object = objects.get(id);
		if (object == null) throw new GraphError(400, 100, "(#100) Unsupported get request: " + id);
		return object;
	}

	private JSONObject reference(String id) {
		JSONObject reference = new JSONObject();
		put(reference, "id", id);
		JSONObject object = objects.get(id);
		if (object != null && object.has("name")) put(reference, "name", object.optString("name"));
		return reference;
	}

	private List<String> edge(String path) {
		List<String> ids = edges.get(path);
		if (ids == null) edges.put(path, ids = new ArrayList<String>());
		return ids;
	}

	private static String success() {
		return "{\"success\":true}";
	}

	private static void put(JSONObject object, String key, Object value) {
		try {
			object.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (form == null || form.isEmpty()) return params;
		// A pair without '=' gives an empty value, and a repeated key keeps its last value. In
		// handle, body fields override query fields of the same name.
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return params;
	}

	private static class GraphError extends Exception {
		final int status, code;

		GraphError(int status, int code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}
}
