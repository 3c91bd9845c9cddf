/*
 * Sets the banner to GONE and sends EVENT_BANNER_HIDDEN only when it exists and is VISIBLE;
 * otherwise nothing changes and no event is sent.
 */
package com.evvivan.u3d.plugins.madserve;

import android.view.View;

class HideBannerRunnable implements Runnable{
	
	final BannerAdAgent owner;
	HideBannerRunnable(BannerAdAgent owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.adView != null && owner.adView.getVisibility() == View.VISIBLE) {
            owner.adView.setVisibility(View.GONE);
            owner.sendEvent(BannerAdAgent.EVENT_BANNER_HIDDEN, "");
        }
	}
	
}
