package com.adsdk.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the ad SDK's interstitial manager. requestAd loads one ad from the request URL;
 * showAd shows it in a Dialog (adShown), a tap on it is adClicked and dismissing it is adClosed.
 * An ad is shown once.
 */
public class AdManager {

	private final Context context;
	private final String requestUrl;
	private AdListener listener;
	private Ad ad;

	public AdManager(Context context, String requestUrl, String publisherId, boolean includeLocation) {
		this.context = context;
		this.requestUrl = requestUrl;
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public void requestAd() {
		Ad.request(requestUrl, new Ad.Receiver() {
			@Override
			public void received(Ad loaded) {
				ad = loaded;
				Ad.report(listener, loaded);
			}
		});
	}

	public boolean isAdLoaded() {
		return ad != null;
	}

	public void showAd() {
		final Ad shown = ad;
		if (shown == null) return;
		ad = null;
		TextView view = new TextView(context);
		view.setText(shown.getText());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) listener.adClicked();
			}
		});
		Dialog dialog = new Dialog(context);
		dialog.setContentView(view);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (listener != null) listener.adClosed(shown, true);
			}
		});
		dialog.show();
		if (listener != null) listener.adShown(shown, true);
	}
}
