/*
 * Follows the preset-size flow but positions the banner by plain offsets instead of a gravity
 * code. With no layout rules added, the banner starts at the container's top-left corner and is
 * moved only by its top and left margins. Sizes come from the same size codes and are recorded
 * through owner.setSize. The hidden flag again decides whether the new AdView starts gone.
 */
package com.evvivan.u3d.plugins.madserve;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adsdk.sdk.banner.AdView;

class PresetSizeOffsetBannerRunnable implements Runnable {

	final BannerAdAgent owner;
	private final boolean hidden;
	private final int sizeType,marginX,marginY;
	
	PresetSizeOffsetBannerRunnable(BannerAdAgent owner, boolean hidden, int sizeType, int marginX, int marginY) {	
		this.owner = owner;
		this.hidden = hidden;
		this.sizeType = sizeType;
		this.marginX = marginX;
		this.marginY = marginY;
	}
	
	@Override
	public void run() {
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		if (owner.bannerContainer != null) {
			// The cast requires a FrameLayout parent, and detaching lets the container be re-added
			// below.
			FrameLayout oldBannerContainer = (FrameLayout) owner.bannerContainer.getParent();
			if (oldBannerContainer != null) oldBannerContainer.removeView(owner.bannerContainer);
			owner.bannerContainer.removeAllViews();
		} else {
			owner.bannerContainer = new RelativeLayout(owner.activity);
		}
		
		if (null != owner.adView) {
			// Called while owner.adView is still the old banner.
			owner.hideBanner();
		}
		

		owner.isPending = hidden;
		owner.adView = new AdView(owner.activity, owner.requestUrl, owner.publisherId, owner.locationEnabled, true);
		
		int finalWidth, finalHeight;
		
		// Codes map as 0 to screen width by 90 or 50, 1 to 320x50, 2 to 300x250, 3 to 468x60, 4 to
		// 728x90, 5 to 160x600, and anything else to 320x50, all in dp.
		switch(sizeType) {
		case 0:
			finalWidth =  owner.getScreenWidthDp();
			// Height is 90 above 320 dp of width and 50 otherwise; a 411 dp screen gives 411x90.
			finalHeight = finalWidth > 320 ? 90 : 50;
			owner.setSize(finalWidth, finalHeight);	
			params = new RelativeLayout.LayoutParams(
	                    (int)(finalWidth * owner.displayMetrics.density + 0.5f),
	                    (int)(finalHeight * owner.displayMetrics.density + 0.5f));
			break;
		case 1:
			finalWidth =  320;
			finalHeight = 50;
			owner.setSize(finalWidth, finalHeight);	
			params = new RelativeLayout.LayoutParams(
	                    (int)(finalWidth * owner.displayMetrics.density + 0.5f),
	                    (int)(finalHeight * owner.displayMetrics.density + 0.5f));
			break;
		case 2:
			finalWidth =  300;
			finalHeight = 250;
			owner.setSize(finalWidth, finalHeight);	
			params = new RelativeLayout.LayoutParams(
	                    (int)(finalWidth * owner.displayMetrics.density + 0.5f),
	                    (int)(finalHeight * owner.displayMetrics.density + 0.5f));
			break;
		case 3:
			finalWidth =  468;
			finalHeight = 60;
			owner.setSize(finalWidth, finalHeight);	
			params = new RelativeLayout.LayoutParams(
	                    (int)(finalWidth * owner.displayMetrics.density + 0.5f),
	                    (int)(finalHeight * owner.displayMetrics.density + 0.5f));
			break;
		case 4:
			finalWidth =  728;
			finalHeight = 90;
			owner.setSize(finalWidth, finalHeight);	
			params = new RelativeLayout.LayoutParams(
	                    (int)(finalWidth * owner.displayMetrics.density + 0.5f),
	                    (int)(finalHeight * owner.displayMetrics.density + 0.5f));
			break;
		case 5:
			finalWidth =  160;
			finalHeight = 600;
			owner.setSize(finalWidth, finalHeight);	
			params = new RelativeLayout.LayoutParams(
	                    (int)(finalWidth * owner.displayMetrics.density + 0.5f),
	                    (int)(finalHeight * owner.displayMetrics.density + 0.5f));
			break;
		default:
			finalWidth =  320;
			finalHeight = 50;
			owner.setSize(finalWidth, finalHeight);	
			params = new RelativeLayout.LayoutParams(
	                    (int)(finalWidth * owner.displayMetrics.density + 0.5f),
	                    (int)(finalHeight * owner.displayMetrics.density + 0.5f));
			break;
		}

        owner.activity.addContentView(owner.bannerContainer, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

      
        
        // For code 0 the banner already spans the screen width, so marginX is ignored. marginY is
        // always applied as the top margin, and margins are in pixels. Example: code 1, marginX 10
        // and marginY 20 put a 320x50 dp banner 10 px from the left and 20 px from the top.
        if(sizeType!=0) {
        	params.leftMargin= marginX;
        }
        params.topMargin = marginY;

        // The container is always made visible; only the AdView is gone while pending.
        owner.bannerContainer.setVisibility(View.VISIBLE);	
        if(!owner.isPending) {
        	owner.adView.setVisibility(View.VISIBLE);
        } else { 
        	owner.adView.setVisibility(View.GONE);  
        }
        owner.bannerContainer.addView(owner.adView, params);
        owner.adView.setAdListener(BannerAdAgent.instance);
	}
	
}
