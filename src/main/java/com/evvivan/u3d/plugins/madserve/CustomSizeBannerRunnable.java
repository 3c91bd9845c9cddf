/*
 * Creates a new AdView of a caller-given size in dp and places it by gravity code inside the
 * owner's full-screen RelativeLayout container. The container is reused: it is detached and
 * emptied, or created on first use, and then re-added with addContentView. The previous banner is
 * hidden through owner.hideBanner before owner.adView is replaced. The size is clamped, recorded
 * with owner.setSize and converted to pixels, and the hidden flag decides whether the new view
 * starts visible or gone.
 */
package com.evvivan.u3d.plugins.madserve;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adsdk.sdk.banner.AdView;

class CustomSizeBannerRunnable implements Runnable{

	final BannerAdAgent owner;
	private final boolean hidden;
	private final int width,height,gravity,marginX,marginY;
	
	CustomSizeBannerRunnable(BannerAdAgent owner, boolean hidden, int width, int height, int gravity, int marginX, int marginY) {	
		this.owner = owner;
		this.hidden = hidden;
		this.width = width;
		this.height = height;
		this.gravity = gravity;
		this.marginX = marginX;
		this.marginY = marginY;
	}
	
	@Override
	public void run() {
		if (owner.bannerContainer != null) {
			// The cast requires the parent to be a FrameLayout. Detaching here lets addContentView
			// add the same container again, since a view that still has a parent cannot be added
			// elsewhere.
			FrameLayout oldBannerContainer = (FrameLayout) owner.bannerContainer.getParent();
			if (oldBannerContainer != null) oldBannerContainer.removeView(owner.bannerContainer);
			owner.bannerContainer.removeAllViews();
		} else {
			owner.bannerContainer = new RelativeLayout(owner.activity);
		}
		
		if (null != owner.adView) {
			
			// Runs while owner.adView still refers to the old banner, before it is replaced below.
			owner.hideBanner();
		}
		

		// Set before the new view exists; the visibility choice near the end reads it back.
		owner.isPending = hidden;
		
		owner.adView = new AdView(owner.activity, owner.requestUrl, owner.publisherId, owner.locationEnabled, true);

		int screenWidth = owner.getScreenWidthDp();
        int screenHeight = owner.getScreenHeightDp();
        
        // Negatives become 0 and values above the screen become the screen size; for example,
        // width 500 and height -20 on a 360x640 dp screen give 360x0.
        int _width = width < 0 ? 0 : width;
        int _height = height < 0 ? 0: height;
        
        int finalWidth = _width > screenWidth ?  screenWidth : _width;
        int finalHeight = _height > screenHeight ? screenHeight : _height;
        owner.setSize(finalWidth, finalHeight);
        
        // Converts dp to pixels rounded to nearest: 320 dp at density 1.5 is 480 + 0.5, truncated
        // to 480, and 50 dp at density 2.75 is 137.5 + 0.5 = 138.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int)(finalWidth * owner.displayMetrics.density + 0.5f),
                (int)(finalHeight * owner.displayMetrics.density + 0.5f));

        // The container fills the content area, so the gravity rules below place the banner
        // relative to the activity's whole content area.
        owner.activity.addContentView(owner.bannerContainer, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        
        
        // Uses the same gravity codes and margin sides as BannerPositionRunnable; margins are in
        // pixels and an unknown code adds no rule.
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
        // The container is always made visible; only the AdView itself is gone while pending.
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
