package com.evvivan.u3d.plugins.madserve;

import android.view.View;

class HideBannerRunnable2 implements Runnable {
	final BannerAdAgent agent;

	HideBannerRunnable2(BannerAdAgent agent) {
		this.agent = agent;
	}

	@Override
	public void run() {
		if (agent.adView != null) {
			// Only a banner that was on screen reports EVENT_BANNER_HIDDEN ("l").
			if (agent.adView.getVisibility() == View.VISIBLE) {
				agent.adView.setVisibility(View.GONE);
				agent.sendEvent("l", "");
			}
			// With the reference dropped, resumeBanner, pauseBanner and loadNextBanner do nothing
			// until a new banner is shown.
			agent.adView = null;
		}

		if (agent.bannerContainer != null) {
			agent.bannerContainer.removeAllViews();
			agent.bannerContainer.setVisibility(View.GONE);
		}
	}
}
