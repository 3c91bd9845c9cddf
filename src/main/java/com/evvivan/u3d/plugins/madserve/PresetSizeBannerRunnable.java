/*
 * Follows the same replace-and-place flow as CustomSizeBannerRunnable, but the banner size comes
 * from a size type code instead of explicit dimensions. Each size branch records the dp size with
 * owner.setSize and builds pixel-sized layout parameters. The gravity switch then adds a placement
 * rule and margins. The new AdView starts gone or visible according to the hidden flag stored in
 * owner.isPending.
 */
package com.evvivan.u3d.plugins.madserve;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adsdk.sdk.banner.AdView;

class PresetSizeBannerRunnable implements Runnable {

	final BannerAdAgent owner;
	private final boolean hidden;
	private final int sizeType,gravity,marginX,marginY;
	
	PresetSizeBannerRunnable(BannerAdAgent owner, boolean hidden, int sizeType, int gravity, int marginX, int marginY) {	
		this.owner = owner;
		this.hidden = hidden;
		this.sizeType = sizeType;
		this.gravity = gravity;
		this.marginX = marginX;
		this.marginY = marginY;
	}
	
	@Override
	public void run() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);	
		
		if (owner.bannerContainer != null) {
			// The cast requires a FrameLayout parent. Detaching lets addContentView below re-add
			// the same container without an existing parent.
			FrameLayout oldBannerContainer = (FrameLayout) owner.bannerContainer.getParent();
			if (oldBannerContainer != null) oldBannerContainer.removeView(owner.bannerContainer);
			owner.bannerContainer.removeAllViews();
		} else {
			owner.bannerContainer = new RelativeLayout(owner.activity);
		}
		if (null != owner.adView) {
			// Runs while owner.adView still refers to the old banner, before it is replaced.
			owner.hideBanner();
		}
		

		// Read back near the end to choose the new view's visibility.
		owner.isPending = hidden;
		owner.adView = new AdView(owner.activity, owner.requestUrl, owner.publisherId, owner.locationEnabled, true);
		
		int finalWidth, finalHeight;
		
		// Codes: 0 screen-width, 1 is 320x50, 2 is 300x250, 3 is 468x60, 4 is 728x90 and 5 is
		// 160x600, all in dp. Fixed sizes are not clamped to the screen, unlike the custom-size
		// path.
		switch(sizeType) {
		case 0:
			// Height is 90 when the screen is wider than 320 dp, else 50; for example, 360 dp
			// gives 360x90 and exactly 320 gives 320x50.
			finalWidth =  owner.getScreenWidthDp();
			finalHeight = finalWidth > 320 ? 90 : 50;
			owner.setSize(finalWidth, finalHeight);	
			// Rounds dp to the nearest pixel: 360 dp at density 2.0 is 720 + 0.5, truncated to
			// 720, and 90 dp at 1.5 gives 135.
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
		// Any unknown code falls back to the same 320x50 as code 1.
		default:
			finalWidth =  320;
			finalHeight = 50;
			owner.setSize(finalWidth, finalHeight);	
			params = new RelativeLayout.LayoutParams(
	                    (int)(finalWidth * owner.displayMetrics.density + 0.5f),
	                    (int)(finalHeight * owner.displayMetrics.density + 0.5f));
			break;
		}

        // The container fills the content area, so the rules below position the banner relative to
        // it.
        owner.activity.addContentView(owner.bannerContainer, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        
        
        // Uses the same gravity codes as BannerPositionRunnable: marginX goes on the right for 2,
        // 5 and 8, and marginY on the bottom for 3 to 5. Margins are in pixels, and other codes
        // add nothing.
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
        // The container is always shown; only the AdView is gone while pending.
        owner.bannerContainer.setVisibility(View.VISIBLE);	
        if(!owner.isPending) {
        	owner.adView.setVisibility(View.VISIBLE);
        } else { 
        	owner.adView.setVisibility(View.GONE);  
        }
        owner.bannerContainer.addView(owner.adView, params);
        // The listener is the static BannerAdAgent.instance, not necessarily owner.
        owner.adView.setAdListener(BannerAdAgent.instance);
	}
	
}
