/*
 * Requests the banner's next ad, first marking visibility as reported so the reload sends no
 * visible event.
 */
package com.evvivan.u3d.plugins.madserve;

class LoadNextAdRunnable implements Runnable {
	final BannerAdAgent agent;

	LoadNextAdRunnable(BannerAdAgent agent) {
		this.agent = agent;
	}

	@Override
	public void run() {
		if (agent.adView != null) {
			agent.bannerVisibleReported = true;
			agent.adView.loadNextAd();
		}
	}
}
