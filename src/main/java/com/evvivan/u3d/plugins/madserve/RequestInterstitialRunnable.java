/*
 * On the UI thread, records the prefetch flag for the listener, builds the AdManager once with the
 * agent's settings and listener, marks the request pending, and asks for an ad.
 */
package com.evvivan.u3d.plugins.madserve;

import com.adsdk.sdk.AdManager;

class RequestInterstitialRunnable implements Runnable {
	final BannerAdAgent agent;
	private final boolean prefetchOnly;

	RequestInterstitialRunnable(BannerAdAgent agent, boolean prefetchOnly) {
		this.agent = agent;
		this.prefetchOnly = prefetchOnly;
	}

	@Override
	public void run() {
		agent.prefetchOnly = prefetchOnly;
		// Built only on the first request, so a later setup with new values does not reach an
		// existing manager.
		if (agent.adManager == null) {
			agent.adManager = new AdManager(agent.activity, agent.requestUrl, agent.publisherId, agent.locationEnabled);
			agent.adManager.setListener(new AdManagerListener(agent));
		}
		agent.isPending = true;
		agent.adManager.requestAd();
	}
}
