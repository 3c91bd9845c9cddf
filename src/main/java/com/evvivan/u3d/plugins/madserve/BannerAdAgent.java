/*
 * Single bridge between a Unity game and the ad SDK. Unity calls the public methods, which check
 * state and then post Runnables to the UI thread; those Runnables create, place, hide or remove
 * the banner AdView, or request an interstitial through a shared AdManager. Banner callbacks
 * arrive on this object and interstitial callbacks on an AdManagerListener, and both report back
 * through UnitySendMessage. The constructor checks the manifest once, and a failed required check
 * leaves ads disabled for the banner and interstitial methods, though not for setup or setSize.
 * Loads also need setup to have stored a non-blank publisher ID and request URL.
 */
package com.evvivan.u3d.plugins.madserve;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.AdManager;
import com.adsdk.sdk.banner.AdView;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

public class BannerAdAgent implements AdListener {

	/**
	 * Each value is the method name passed to UnitySendMessage on the UNITY_RECEIVER object, with
	 * the second argument as its data; this group is sent from this class's own banner callbacks.
	 */
	private final static String EVENT_AD_LOADED = "a";
	private final static String EVENT_NO_AD = "b";
	private final static String EVENT_AD_SHOWN = "c";
	private final static String EVENT_AD_CLOSED = "d";
	private final static String EVENT_SPARE_E = "e";

	/**
	 * Package-visible because AdManagerListener sends them for interstitial callbacks.
	 */
	final static String EVENT_INTERSTITIAL_LOADED = "f";
	final static String EVENT_INTERSTITIAL_NO_AD = "g";
	final static String EVENT_INTERSTITIAL_SHOWN = "h";
	final static String EVENT_INTERSTITIAL_CLOSED = "i";
	private final static String EVENT_SPARE_J = "j";

	/**
	 * EVENT_BANNER_VISIBLE is sent at most once per show call from adLoadSucceeded;
	 * EVENT_BANNER_HIDDEN is sent by RemoveBannerRunnable.
	 */
	final static String EVENT_BANNER_VISIBLE = "k";
	final static String EVENT_BANNER_HIDDEN = "l";

	private final static String EVENT_AD_CLICKED = "m";
	final static String EVENT_INTERSTITIAL_CLICKED = "n";

	private final static String UNITY_RECEIVER = "MadserveAdAgent";
	/**
	 * Created on the first getInstance call and returned on every later call.
	 */
	static BannerAdAgent instance = null;

	RelativeLayout bannerContainer;
	Activity activity = null;
	/**
	 * Cleared by any failed required manifest check in the constructor and never set back to true.
	 */
	private boolean adsEnabled = true;
	boolean locationEnabled = true;

	AdManager adManager = null;
	AdView adView = null;

	String requestUrl = null;
	String publisherId = null;

	boolean interstitialRequested = false;
	/**
	 * Holds the flag of the most recent interstitial request, written on the UI thread by
	 * RequestInterstitialRunnable and read by AdManagerListener.
	 */
	boolean prefetchOnly = false;
	/**
	 * True from each interstitial request until AdManagerListener auto-shows the ad;
	 * showInterstitial does nothing while it is false.
	 */
	boolean isPending = false;

	private boolean paused = false;
	/**
	 * True only between a banner load success and the next show, hide or destroy call; resume,
	 * pause and loadNext need it.
	 */
	private boolean adLoaded = false;

	/**
	 * Reset by each showBanner variant so the first load after it can report visibility;
	 * LoadNextAdRunnable sets it so reloads report nothing.
	 */
	boolean bannerVisibleReported = false;

	DisplayMetrics displayMetrics = new DisplayMetrics();

	/**
	 * Requires UnityPlayer.currentActivity to be set already, because every later UI-thread post
	 * goes through this activity.
	 */
	private BannerAdAgent() {
		this.activity = UnityPlayer.currentActivity;

		if (!MAdServeUtils.checkPermissionDeclared("android.permission.INTERNET", true, "ad won't display")) {
			this.adsEnabled = false;
		}

		if (!MAdServeUtils.checkPermissionDeclared("android.permission.ACCESS_NETWORK_STATE", true,
				"ad won't display")) {
			this.adsEnabled = false;
		}

		// Location is optional: a missing permission only turns off location for the AdManager,
		// while the two network permissions and the three SDK activities are required.
		if (!MAdServeUtils.checkPermissionDeclared("android.permission.ACCESS_FINE_LOCATION", false,
				"can't access user's location")) {
			this.locationEnabled = false;
		}

		if (!MAdServeUtils.checkActivityDeclared("com.adsdk.sdk.banner.InAppWebView", true, "ad won't display")) {
			this.adsEnabled = false;
		}

		if (!MAdServeUtils.checkActivityDeclared("com.adsdk.sdk.video.RichMediaActivity", true, "ad won't display")) {
			this.adsEnabled = false;
		}

		if (!MAdServeUtils.checkActivityDeclared("com.adsdk.sdk.mraid.MraidActivity", true, "ad won't display")) {
			this.adsEnabled = false;
		}

		if (this.adsEnabled) {
			this.activity.getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
		}

	}

	/**
	 * adLoaded is cleared on the calling thread at once, while the view teardown runs later on the
	 * UI thread; unlike hideBanner, no hidden event is sent.
	 */
	private void clearBanner() {
		if (!this.adsEnabled) {
			return;
		}

		this.adLoaded = false;

		if (this.adView != null) {
			this.activity.runOnUiThread(new ClearBannerRunnable(this));
		}
	}

	void setSize(int width, int height) {
		if (this.adView != null) {
			this.adView.setWidth(width);
			this.adView.setHeight(height);
		}
	}

	final void sendEvent(String eventName, String data) {
		UnityPlayer.UnitySendMessage(UNITY_RECEIVER, eventName, data);
	}

	private boolean isLandscape() {
		Configuration conf = this.activity.getResources().getConfiguration();
		return conf.orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Prefers Display.getRealMetrics, looked up by reflection, and falls back to the resource
	 * metrics if the lookup or the call throws. Pixels are divided by density and truncated, so
	 * 1920 px at density 3.0 gives 640 dp.
	 */
	final int getScreenHeightDp() {
		DisplayMetrics metrics = this.activity.getResources().getDisplayMetrics();

		int screenHeight = 0;

		if (metrics != null) {
			try {
				Method realMetricsMethod = Display.class.getMethod("getRealMetrics", DisplayMetrics.class);
				DisplayMetrics realMetrics = new DisplayMetrics();
				realMetricsMethod.invoke(this.activity.getWindowManager().getDefaultDisplay(), realMetrics);
				metrics = realMetrics;

			} catch (Exception e) {
				// Ignore.
			}

			screenHeight = (int) (metrics.heightPixels / metrics.density);
		}

		return screenHeight;
	}

	/**
	 * Same fallback as the height version; for example, 1080 px at density 3.0 gives 360 dp.
	 */
	final int getScreenWidthDp() {
		DisplayMetrics metrics = this.activity.getResources().getDisplayMetrics();

		int screenWidth = 0;

		if (metrics != null) {
			try {
				Method realMetricsMethod = Display.class.getMethod("getRealMetrics", DisplayMetrics.class);
				DisplayMetrics realMetrics = new DisplayMetrics();
				realMetricsMethod.invoke(this.activity.getWindowManager().getDefaultDisplay(), realMetrics);
				metrics = realMetrics;

			} catch (Exception e) {
				// Ignore.
			}

			screenWidth = (int) (metrics.widthPixels / metrics.density);
		}

		return screenWidth;
	}

	public static BannerAdAgent getInstance() {
		if (instance == null) {
			instance = new BannerAdAgent();
		}

		return instance;
	}

	/**
	 * Both values are stored before they are checked, so blank values are kept and the later load
	 * methods reject them as well. The UI-thread setup is posted only when both are non-blank.
	 */
	public void setup(String pid, String reqUrl) {
		this.publisherId = pid;
		this.requestUrl = reqUrl;

		if (this.publisherId == null || this.publisherId.trim().equals("")) {
			MAdServeUtils.logInfo("Error: Invalid Publisher ID.");
			return;
		}

		if (this.requestUrl == null || this.requestUrl.trim().equals("")) {
			MAdServeUtils.logInfo("Error: Invalid Request URL.");
			return;
		}

		this.activity.runOnUiThread(new AdManagerSetupRunnable(this));
	}

	// AdListener

	@Override
	public void adClicked() {
		this.sendEvent(EVENT_AD_CLICKED, "");
	}

	@Override
	public void adClosed(Ad ad, boolean arg1) {
		this.sendEvent(EVENT_AD_CLOSED, "");
	}

	@Override
	public void adLoadSucceeded(Ad ad) {
		this.adLoaded = true;
		this.sendEvent(EVENT_AD_LOADED, "");

		// Visibility is decided only on the first load after a show call.
		if (this.adView != null && !this.bannerVisibleReported) {
			if (this.adView.getVisibility() == View.VISIBLE) {
				this.sendEvent(EVENT_BANNER_VISIBLE, "");
			}

			// Set even when the view is not visible, so a banner shown hidden never reports
			// visible from here.
			this.bannerVisibleReported = true;
		}
	}

	@Override
	public void adShown(Ad ad, boolean arg1) {
		this.sendEvent(EVENT_AD_SHOWN, "");
	}

	@Override
	public void noAdFound() {
		this.sendEvent(EVENT_NO_AD, "NO_AD_FOUND");
	}

	// Methods for Unity Plugin
	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void showBanner(final int adSize, final int alignment, final int xOffset, final int yOffset) {
		showBannerSized(adSize, alignment, xOffset, yOffset, false);
	}

	public void showBannerSized(final int adSize, final int alignment, final int xOffset, final int yOffset,
			final boolean hidden) {
		if (!this.adsEnabled) {
			return;
		}

		if (this.publisherId == null || this.publisherId.trim().equals("")) {
			MAdServeUtils.logInfo("Error: Invalid Publisher ID.");
			return;
		}

		if (this.requestUrl == null || this.requestUrl.trim().equals("")) {
			MAdServeUtils.logInfo("Error: Invalid Request URL.");
			return;
		}

		// Reset on the calling thread before the UI-thread work, so state from the previous banner
		// cannot gate resume, pause or the visible event.
		this.adLoaded = false;
		this.bannerVisibleReported = false;
		this.activity.runOnUiThread(new PresetSizeBannerRunnable(this, hidden, adSize,
				alignment, xOffset, yOffset));
	}

	/**
	 * Takes yOffset before xOffset, unlike the other show methods; the values are handed to the
	 * Runnable as xOffset, yOffset.
	 */
	public void showBannerAligned(int adSize, int yOffset, int xOffset, final boolean hidden) {
		if (!this.adsEnabled) {
			return;
		}

		if (this.publisherId == null || this.publisherId.trim().equals("")) {
			MAdServeUtils.logInfo("Error: Invalid Publisher ID.");
			return;
		}

		if (this.requestUrl == null || this.requestUrl.trim().equals("")) {
			MAdServeUtils.logInfo("Error: Invalid Request URL.");
			return;
		}

		this.adLoaded = false;
		this.bannerVisibleReported = false;
		this.activity.runOnUiThread(new PresetSizeOffsetBannerRunnable(this, hidden, adSize,
				xOffset, yOffset));
	}

	/**
	 * Both resume and pause act only on a banner whose ad has loaded and whose view still exists.
	 */
	public void resumeBanner() {
		if (this.adsEnabled && this.adLoaded && this.adView != null) {
			this.activity.runOnUiThread(new ShowBannerRunnable(this));
		}
	}

	public void pauseBanner() {
		if (this.adsEnabled && this.adLoaded && this.adView != null) {
			this.activity.runOnUiThread(new HideBannerRunnable(this));
		}
	}

	public void loadNextBanner() {
		if (this.adsEnabled && this.adLoaded && this.adView != null) {
			this.activity.runOnUiThread(new LoadNextAdRunnable(this));
		}
	}

	public void hideBanner() {
		if (!this.adsEnabled) {
			return;
		}

		// Cleared at once so resume, pause and loadNext do nothing until a new banner loads.
		this.adLoaded = false;

		if (this.adView != null) {
			this.activity.runOnUiThread(new RemoveBannerRunnable(this));
		}
	}

	public void loadInterstitial() {
		loadInterstitial(false);
	}

	public void loadInterstitial(boolean prefetchOnly) {
		if (!this.adsEnabled) {
			return;
		}

		if (this.publisherId == null || this.publisherId.trim().equals("")) {
			MAdServeUtils.logInfo("Error: Invalid Publisher ID.");
			return;
		}

		if (this.requestUrl == null || this.requestUrl.trim().equals("")) {
			MAdServeUtils.logInfo("Error: Invalid Request URL.");
			return;
		}

		// The prefetch flag travels inside the Runnable and is stored on the agent only when it
		// runs on the UI thread.
		this.activity.runOnUiThread(new RequestInterstitialRunnable(this, prefetchOnly));
	}

	public void showInterstitial() {
		// Proceeds only while a request is pending; after a load, that means a prefetched ad that
		// was not auto-shown.
		if (!this.adsEnabled || !this.isPending || this.adManager == null) {
			return;
		}

		this.activity.runOnUiThread(new AdShowRunnable(this));
	}

	public void destroyBanner() {
		this.clearBanner();
	}

	public void setBannerPosition(int alignment, int xOffset, int yOffset) {
		// Needs both the container and the view, since repositioning works on an existing
		// placement.
		if (!this.adsEnabled || this.bannerContainer == null || this.adView == null) {
			return;
		}

		this.activity.runOnUiThread(new BannerPositionRunnable(this, alignment, xOffset, yOffset));
	}

	/**
	 * Same checks and resets as showBannerSized, but with an explicit width and height instead of
	 * a preset size.
	 */
	public void showBannerCustom(final int width, final int height, final int alignment, final int xOffset,
			final int yOffset, final boolean hidden) {
		if (!this.adsEnabled) {
			return;
		}

		if (this.publisherId == null || this.publisherId.trim().equals("")) {
			MAdServeUtils.logInfo("Error: Invalid Publisher ID.");
			return;
		}

		if (this.requestUrl == null || this.requestUrl.trim().equals("")) {
			MAdServeUtils.logInfo("Error: Invalid Request URL.");
			return;
		}

		this.adLoaded = false;
		this.bannerVisibleReported = false;
		this.activity.runOnUiThread(new CustomSizeBannerRunnable(this, hidden, width, height,
				alignment, xOffset, yOffset));
	}

}
