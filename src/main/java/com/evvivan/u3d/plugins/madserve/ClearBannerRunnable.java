/*
 * Runs on the UI thread to drop the agent's banner view reference and to empty and hide its
 * container, without sending any event.
 */
package com.evvivan.u3d.plugins.madserve;

import android.view.View;

class ClearBannerRunnable implements Runnable {
	final BannerAdAgent agent;

	ClearBannerRunnable(BannerAdAgent agent) {
		this.agent = agent;
	}

	@Override
	public void run() {
		if (agent.adView != null) {
			agent.adView = null;
		}

		if (agent.bannerContainer != null) {
			agent.bannerContainer.removeAllViews();
			agent.bannerContainer.setVisibility(View.GONE);
		}
	}
}
