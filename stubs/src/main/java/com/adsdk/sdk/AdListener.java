package com.adsdk.sdk;

/**
 * Stand-in for the ad SDK's listener: the callbacks that an ad request and a shown ad make, always
 * on the main thread.
 */
public interface AdListener {

	void adClicked();

	void adClosed(Ad ad, boolean completed);

	void adLoadSucceeded(Ad ad);

	void adShown(Ad ad, boolean succeeded);

	void noAdFound();
}
