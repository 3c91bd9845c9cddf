/*
 * Creates the owner's AdManager from its activity, request URL, publisher id and location flag,
 * and attaches an AdManagerListener for the owner. AdShowRunnable reads owner.adManager without a
 * null check, so this must run first.
 */
package com.evvivan.u3d.plugins.madserve;

import com.adsdk.sdk.AdManager;

class AdManagerSetupRunnable implements Runnable{

	final BannerAdAgent owner;
	
	AdManagerSetupRunnable(BannerAdAgent owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.adManager = new AdManager(owner.activity, owner.requestUrl, owner.publisherId, owner.locationEnabled);
		owner.adManager.setListener(new AdManagerListener(this.owner));
		
	}
	
}
