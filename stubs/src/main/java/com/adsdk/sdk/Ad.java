package com.adsdk.sdk;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the ad SDK's ad: the text that the ad server answered. An ad request reads the
 * request URL off the UI thread; a non-empty answer is an ad, anything else (an empty body, an
 * unreachable URL) is no ad.
 */
public class Ad {

	/** Where an ad request ends, on the main thread: the ad, or null when none was found. */
	public interface Receiver {
		void received(Ad ad);
	}

	private final String text;

	Ad(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public static void request(final String requestUrl, final Receiver receiver) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				try (InputStream in = new URL(requestUrl).openStream()) {
					body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
				} catch (Exception e) {
					body = null;
				}
				final Ad ad = body == null || body.isEmpty() ? null : new Ad(body);
				main.post(new Runnable() {
					@Override
					public void run() {
						receiver.received(ad);
					}
				});
			}
		}).start();
	}

	/** Tells the listener, if any, how a request ended. */
	public static void report(AdListener listener, Ad ad) {
		if (listener == null) return;
		if (ad != null) listener.adLoadSucceeded(ad);
		else listener.noAdFound();
	}
}
