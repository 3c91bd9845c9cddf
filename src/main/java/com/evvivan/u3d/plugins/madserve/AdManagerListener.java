/*
 * Relays the ad SDK's interstitial callbacks to Unity as interstitial events through the shared
 * BannerAdAgent. A freshly loaded interstitial is shown at once unless the request was
 * prefetch-only.
 */
package com.evvivan.u3d.plugins.madserve;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;

final class AdManagerListener implements AdListener {
	final BannerAdAgent agent;

	AdManagerListener(BannerAdAgent agent) {
		this.agent = agent;
	}

	@Override
	public void adClicked() {
		agent.sendEvent(BannerAdAgent.EVENT_INTERSTITIAL_CLICKED, "");
	}

	@Override
	public void adClosed(Ad arg0, boolean arg1) {
		agent.sendEvent(BannerAdAgent.EVENT_INTERSTITIAL_CLOSED, "");
	}

	@Override
	public void adLoadSucceeded(Ad arg0) {
		agent.sendEvent(BannerAdAgent.EVENT_INTERSTITIAL_LOADED, "");

		// The ad is shown here only when not prefetching. Clearing isPending then makes
		// showInterstitial return early for this ad.
		if (agent.adManager != null && agent.adManager.isAdLoaded() && !agent.prefetchOnly) {
			agent.adManager.showAd();
			agent.isPending = false;
		}
	}

	@Override
	public void adShown(Ad arg0, boolean arg1) {
		agent.sendEvent(BannerAdAgent.EVENT_INTERSTITIAL_SHOWN, "");
	}

	@Override
	public void noAdFound() {
		agent.sendEvent(BannerAdAgent.EVENT_INTERSTITIAL_NO_AD, "NO_AD_FOUND");
	}
}
