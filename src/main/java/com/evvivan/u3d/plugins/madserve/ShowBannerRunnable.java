/*
 * Makes the banner visible and sends EVENT_BANNER_VISIBLE only when it exists and is currently
 * GONE, so a repeat call, or an INVISIBLE banner, sends no event.
 */
package com.evvivan.u3d.plugins.madserve;

import android.view.View;

class ShowBannerRunnable implements Runnable{

	final BannerAdAgent owner;
	ShowBannerRunnable(BannerAdAgent owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.adView != null && owner.adView.getVisibility() == View.GONE) {
            owner.adView.setVisibility(View.VISIBLE);
            owner.sendEvent(BannerAdAgent.EVENT_BANNER_VISIBLE, ""); // notify that the banner was shown
        }
		
	}
	
}
