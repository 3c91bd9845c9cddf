/*
 * Shows the loaded ad and clears interstitialRequested; if nothing is loaded yet, it only sets
 * prefetchOnly to false.
 */
package com.evvivan.u3d.plugins.madserve;

class AdShowRunnable implements Runnable{

final BannerAdAgent owner;
	
	AdShowRunnable(BannerAdAgent owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		
		if(owner.adManager.isAdLoaded()) {
			owner.adManager.showAd();
			owner.interstitialRequested = false;
		}
		else {
			owner.prefetchOnly = false;
		}
		
	}
	
}
