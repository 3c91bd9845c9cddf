/*
 * Tests BannerAdAgent against the ad SDK stubs, which read the ad text from a temporary file: URI.
 * Layout is checked in pixels on a 1080 x 1920 screen, and the messages to Unity are checked by
 * channel. A banner is placed as soon as it is asked for, but load events arrive later on the main
 * looper, so the tests await them before acting again.
 */
package com.evvivan.u3d.plugins.madserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evvivan.u3d.plugins.UnityHost;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Screen 360 x 640 dp at density 3. */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BannerAdAgentTest extends UnityHost {

	/**
	 * An empty string makes the stub answer with no ad, because it trims the text and treats empty
	 * as none.
	 */
	private BannerAdAgent agentServing(String ad) throws Exception {
		File file = File.createTempFile("banner-ad", ".txt");
		Files.writeString(file.toPath(), ad);
		BannerAdAgent agent = BannerAdAgent.getInstance();
		agent.setup("publisher-1", file.toURI().toString());
		return agent;
	}

	private static RelativeLayout.LayoutParams params(BannerAdAgent agent) {
		return (RelativeLayout.LayoutParams) agent.adView.getLayoutParams();
	}

	@Test
	public void setupRejectsBlankPublisherIdOrUrl() {
		BannerAdAgent agent = BannerAdAgent.getInstance();
		agent.setup(" ", "file:/ad.txt");
		assertEquals("Error: Invalid Publisher ID.", ShadowToast.getTextOfLatestToast());
		agent.setup("publisher-1", "");
		assertEquals("Error: Invalid Request URL.", ShadowToast.getTextOfLatestToast());
		// After a rejected setup, show and load do nothing: no manager, no container, and nothing
		// on a or f within a second.
		agent.showBanner(1, 0, 0, 0);
		agent.loadInterstitial();
		idle(1000);
		assertNull(agent.adManager);
		assertNull(agent.bannerContainer);
		assertTrue(sent("a").isEmpty() && sent("f").isEmpty());
	}

	@Test
	public void presetBannerIsSizedPlacedAndReportedVisibleOnce() throws Exception {
		BannerAdAgent agent = agentServing("Play tonight");
		agent.showBannerSized(2, 5, 7, 9, true);
		RelativeLayout.LayoutParams params = params(agent);
		// Size 2 is 300 x 250 dp, which is 900 x 750 px at density 3. The margins 7 and 9 land
		// unscaled.
		assertEquals(900, params.width);
		assertEquals(750, params.height);
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
		assertEquals(7, params.rightMargin);
		assertEquals(9, params.bottomMargin);
		assertSame(activity.findViewById(android.R.id.content), agent.bannerContainer.getParent());
		// After placing, the view stays GONE and loading sends no k. Only resumeBanner sends the
		// first k.
		assertEquals(View.GONE, agent.adView.getVisibility());
		await("a");
		assertTrue(sent("k").isEmpty());
		agent.resumeBanner();
		assertEquals(1, sent("k").size());

		// Size 0 spans the screen, 90 dp high on a screen wider than 320 dp.
		agent.showBanner(0, 0, 0, 0);
		assertEquals(1080, params(agent).width);
		assertEquals(270, params(agent).height);
		await("a");
		assertEquals(2, sent("k").size());
	}

	@Test
	public void alignedBannerTakesOffsetsAndCustomBannerIsClampedToScreen() throws Exception {
		BannerAdAgent agent = agentServing("Play tonight");
		agent.showBannerAligned(3, 20, 10, false);
		// Size 3 is 468 dp, or 1404 px. The offsets 20 and 10 become the top and left margins.
		assertEquals(1404, params(agent).width);
		assertEquals(10, params(agent).leftMargin);
		assertEquals(20, params(agent).topMargin);

		// A width of 500 ends at the screen's 1080 px and a height of -10 ends at 0. Position 6
		// centres the banner, and the container still holds one view.
		agent.showBannerCustom(500, -10, 6, 0, 0, false);
		assertEquals(1080, params(agent).width);
		assertEquals(0, params(agent).height);
		assertEquals(RelativeLayout.TRUE, params(agent).getRules()[RelativeLayout.CENTER_IN_PARENT]);
		assertEquals(1, agent.bannerContainer.getChildCount());
	}

	@Test
	public void loadedBannerMovesPausesResumesReloadsAndClicks() throws Exception {
		BannerAdAgent agent = agentServing("Play tonight");
		agent.showBanner(1, 0, 0, 0);
		await("a");
		await("k");
		// Position 8 centres the banner vertically at the right edge, with 5 and 6 as the right
		// and top margins.
		agent.setBannerPosition(8, 5, 6);
		assertEquals(RelativeLayout.TRUE, params(agent).getRules()[RelativeLayout.CENTER_VERTICAL]);
		assertEquals(RelativeLayout.TRUE, params(agent).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
		assertEquals(5, params(agent).rightMargin);
		assertEquals(6, params(agent).topMargin);
		agent.pauseBanner();
		assertEquals(View.GONE, agent.adView.getVisibility());
		await("l");
		agent.resumeBanner();
		await("k");
		agent.loadNextBanner();
		await("a");
		assertEquals(2, sent("k").size());
		agent.adView.performClick();
		await("m");
	}

	@Test
	public void hideRemovesBannerWithEventAndDestroyWithout() throws Exception {
		BannerAdAgent agent = agentServing("Play tonight");
		agent.showBanner(1, 0, 0, 0);
		await("k");
		// hideBanner sends l and empties the container. destroyBanner drops the view and hides the
		// container without a second l.
		agent.hideBanner();
		await("l");
		assertNull(agent.adView);
		assertEquals(0, agent.bannerContainer.getChildCount());

		agent.showBanner(1, 0, 0, 0);
		await("k");
		agent.destroyBanner();
		assertNull(agent.adView);
		assertEquals(View.GONE, agent.bannerContainer.getVisibility());
		assertEquals(1, sent("l").size());

		agent.showBanner(1, 0, 0, 0);
		await("k");
		// These calls come from another thread. After the main looper idles, moving the destroyed
		// banner brings no view back.
		Thread unity = new Thread(() -> {
			agent.destroyBanner();
			agent.setBannerPosition(3, 0, 0);
		});
		unity.start();
		unity.join();
		idle(0);
		assertNull(agent.adView);
	}

	@Test
	public void interstitialShowsAtOnceOrWhenAskedAndReportsClickAndClose() throws Exception {
		BannerAdAgent agent = agentServing("Play tonight");
		agent.loadInterstitial();
		await("f");
		await("h");
		Dialog dialog = ShadowDialog.getLatestDialog();
		((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
		await("n");
		dialog.dismiss();
		await("i");

		// With true, the loaded ad is held, with no second h for a second, until showInterstitial
		// is called.
		agent.loadInterstitial(true);
		await("f");
		idle(1000);
		assertEquals(1, sent("h").size());
		agent.showInterstitial();
		await("h");
	}

	@Test
	public void emptyAnswerIsNoAd() throws Exception {
		BannerAdAgent agent = agentServing("");
		agent.loadInterstitial();
		assertEquals("NO_AD_FOUND", await("g"));
		agent.showBanner(1, 0, 0, 0);
		assertEquals("NO_AD_FOUND", await("b"));
		assertTrue(sent("f").isEmpty() && sent("a").isEmpty());
	}

	@Test
	public void missingPermissionDisablesAds() throws Exception {
		// Without INTERNET, setup only shows a toast naming the permission, and later calls create
		// no view and send nothing.
		shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.INTERNET);
		BannerAdAgent agent = agentServing("Play tonight");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("android.permission.INTERNET"));
		agent.showBanner(1, 0, 0, 0);
		agent.loadInterstitial();
		idle(1000);
		assertNull(agent.adView);
		assertTrue(UnityPlayer.messages.isEmpty());
	}
}
