/*
 * The URL comes from the facebook.graph.url property, so tests can redirect or break the Graph,
 * which the SDK does not allow.
 */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph request. It does real HTTP to the Graph named by the
 * system property facebook.graph.url (default https://graph.facebook.com/) off the UI thread, with
 * the session's access token, and calls back on the main thread. A Bitmap parameter is sent as a
 * base64 PNG. An error answer becomes a FacebookRequestError with its code and message.
 */
public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final HttpMethod httpMethod;
	private final Callback callback;
	private Bundle parameters;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
		this.callback = callback;
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				GraphObject user = response.getGraphObject();
				callback.onCompleted(user == null ? null : new GraphUser(user.getInnerJSONObject()), response);
			}
		});
	}

	public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
		return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				List<GraphUser> users = null;
				if (response.getGraphObject() != null) {
					users = new ArrayList<GraphUser>();
					JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
					for (int i = 0; data != null && i < data.length(); i++) {
						users.add(new GraphUser(data.optJSONObject(i)));
					}
				}
				callback.onCompleted(users, response);
			}
		});
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		Bundle parameters = new Bundle();
		parameters.putParcelable("picture", image);
		return new Request(session, "me/photos", parameters, HttpMethod.POST, callback);
	}

	/**
	 * Each request gets its own thread and HTTP call, so callbacks may arrive in any order. The
	 * SDK sends a batch as one request instead.
	 */
	public static void executeBatchAsync(Request... requests) {
		final Handler main = new Handler(Looper.getMainLooper());
		for (final Request request : requests) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					final Response response = request.execute();
					main.post(new Runnable() {
						@Override
						public void run() {
							if (request.callback != null) request.callback.onCompleted(response);
						}
					});
				}
			}).start();
		}
	}

	private Response execute() {
		try {
			Bundle params = new Bundle(parameters);
			if (session != null && session.getAccessToken() != null && !params.containsKey("access_token")) {
				params.putString("access_token", session.getAccessToken());
			}
			StringBuilder form = new StringBuilder();
			for (String key : params.keySet()) {
				Object value = params.get(key);
				if (value instanceof Bitmap) {
					ByteArrayOutputStream png = new ByteArrayOutputStream();
					((Bitmap) value).compress(Bitmap.CompressFormat.PNG, 100, png);
					// Here a Bitmap is sent as a base64 form field. The SDK uploads it as a
					// multipart attachment.
					value = Base64.getEncoder().encodeToString(png.toByteArray());
				}
				if (form.length() > 0) form.append('&');
				form.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
			}
			String url = System.getProperty("facebook.graph.url", "https://graph.facebook.com/") + graphPath;
			if (httpMethod != HttpMethod.POST && form.length() > 0) url += "?" + form;
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(httpMethod.name());
			if (httpMethod == HttpMethod.POST) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(form.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = connection.getResponseCode();
			String body;
			try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			JSONObject json = new JSONObject(body);
			JSONObject error = json.optJSONObject("error");
			if (error != null) {
				return new Response(null, new FacebookRequestError(error.optInt("code"), error.optString("message")));
			}
			return new Response(new GraphObject(json), null);
		} catch (Exception e) {
			return new Response(null, new FacebookRequestError(-1, String.valueOf(e.getMessage())));
		}
	}
}
