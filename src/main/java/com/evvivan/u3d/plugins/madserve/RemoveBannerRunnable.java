/*
 * Tears down the banner on the UI thread. It hides a visible view and reports that to Unity, drops
 * the view reference, then empties and hides the container.
 */
package com.evvivan.u3d.plugins.madserve;

import android.view.View;

class RemoveBannerRunnable implements Runnable {
	final BannerAdAgent agent;

	RemoveBannerRunnable(BannerAdAgent agent) {
		this.agent = agent;
	}

	@Override
	public void run() {
		if (agent.adView != null) {
			// Only a banner that was on screen reports EVENT_BANNER_HIDDEN.
			if (agent.adView.getVisibility() == View.VISIBLE) {
				agent.adView.setVisibility(View.GONE);
				agent.sendEvent(BannerAdAgent.EVENT_BANNER_HIDDEN, "");
			}
			agent.adView = null;
		}

		if (agent.bannerContainer != null) {
			agent.bannerContainer.removeAllViews();
			agent.bannerContainer.setVisibility(View.GONE);
		}
	}
}
