package com.evvivan.u3d.plugins.facebook;

import android.graphics.Bitmap;

import com.evvivan.u3d.plugins.UnityHost;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Unity's side of the Facebook plug-in: init and login as a game makes them, and direct Graph
 * calls for what other players do.
 */
public abstract class FacebookHost extends UnityHost {

	FacebookAgent init(String secret, boolean publish, boolean scoreHigher, String scoreUrl, String achievementUrl) {
		FacebookAgent agent = FacebookAgent.getInstance();
		agent.init("900", secret, publish, false, false, false, false, scoreHigher, scoreUrl, achievementUrl);
		idle(0);
		return agent;
	}

	/** Alice logged in, with publish permission, her friends fetched. */
	FacebookAgent loggedIn() {
		FacebookAgent agent = init("app-secret", true, true, null, null);
		agent.login();
		await("p");
		return agent;
	}

	static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** POSTs a form to the Graph with the app's access token, and returns the answer. */
	String postAsApp(String path, String form) throws Exception {
		String token = http(graph.url() + "oauth/access_token?client_id=900&client_secret=app-secret"
				+ "&grant_type=client_credentials", null).substring("access_token=".length());
		return http(graph.url() + path, form + "&access_token=" + token);
	}

	private static String http(String url, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
