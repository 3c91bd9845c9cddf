package com.adsdk.sdk.banner;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;

/**
 * Stand-in for the ad SDK's banner view. It requests an ad when it is created and on loadNextAd,
 * shows the ad's text, and reports a tap as adClicked.
 */
public class AdView extends FrameLayout {

	private final String requestUrl;
	private final TextView content;
	private AdListener listener;
	/** The ad size asked for, in dp. */
	private int adWidth, adHeight;

	public AdView(Context context, String requestUrl, String publisherId, boolean includeLocation,
			boolean animation) {
		super(context);
		this.requestUrl = requestUrl;
		content = new TextView(context);
		addView(content);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) listener.adClicked();
			}
		});
		loadNextAd();
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void setWidth(int width) {
		adWidth = width;
	}

	public void setHeight(int height) {
		adHeight = height;
	}

	public void loadNextAd() {
		Ad.request(requestUrl, new Ad.Receiver() {
			@Override
			public void received(Ad ad) {
				if (ad != null) content.setText(ad.getText());
				Ad.report(listener, ad);
			}
		});
	}
}
