/*
 * Repositions the existing banner by replacing its layout parameters with wrap-content ones that
 * carry a placement rule and margins picked by a gravity code. Nothing is created, and when adView
 * is null the new parameters are dropped.
 */
package com.evvivan.u3d.plugins.madserve;

import android.widget.RelativeLayout;

class BannerPositionRunnable implements Runnable {

	final BannerAdAgent owner;
	private final int gravity,marginX,marginY;
	
	BannerPositionRunnable(BannerAdAgent owner, int gravity, int marginX, int marginY) {	
		this.owner = owner;
		this.gravity = gravity;
		this.marginX = marginX;
		this.marginY = marginY;
		
	}
	
	@Override
	public void run() {
		
		// Wrap-content replaces any fixed pixel size that was set when the banner was created.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// Codes: 0 top-center, 1 top-left, 2 top-right, 3 bottom-center, 4 bottom-left, 5
		// bottom-right, 6 center, 7 center-left, 8 center-right. marginX goes on the right for 2,
		// 5 and 8 and on the left otherwise. marginY goes on the bottom for 3 to 5 and on the top
		// otherwise. Margins are in pixels, and any other code adds no rule and no margin.
		switch (gravity) {
		case 0:
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.setMargins(marginX, marginY, 0, 0);
			break;
		case 1:
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.setMargins(marginX, marginY, 0, 0);
			break;
		case 2:
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.setMargins(0, marginY, marginX, 0);
			break;
		case 3:
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.setMargins(marginX, 0, 0, marginY);
			break;
		case 4:
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.setMargins(marginX, 0, 0, marginY);
			break;
		case 5:
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.setMargins(0, 0, marginX, marginY);
			break;
		case 6:
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			params.setMargins(marginX, marginY, 0, 0);
			break;
		case 7:
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.setMargins(marginX, marginY, 0, 0);
			break;
		case 8:
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.setMargins(0, marginY, marginX, 0);
			break;
        }
    	if (owner.adView != null)
    		owner.adView.setLayoutParams(params);
	}

}
