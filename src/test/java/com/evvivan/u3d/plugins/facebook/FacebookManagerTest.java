/*
 * Tests FacebookAgent against the GraphServer stub, reading each outcome as a message awaited on a
 * short channel. A score post is refused until the best score is known, so tests fetch scores
 * before posting. Failure paths point the Graph, or the game's own server, at a GraphServer that
 * was started and stopped.
 */
package com.evvivan.u3d.plugins.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.Session;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.GraphServer;

/** The rules that the Facebook jobs rest on: login outcomes, parking, score rules, error paths. */
public class FacebookManagerTest extends FacebookHost {

	/**
	 * BigInteger with signum 1 reads the digest as unsigned, and %040x puts back the leading zeros
	 * it drops, so a digest starting with byte 0x0a still gives 40 characters, starting 0a.
	 */
	private static String sha1(byte[] bytes) throws Exception {
		return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(bytes)));
	}

	/**
	 * The stopped server's URL refuses connections, which is the Connection refused the tests
	 * below expect.
	 */
	private static String stoppedServerUrl() throws Exception {
		GraphServer stopped = GraphServer.start();
		stopped.stop();
		return stopped.otherUrl("game");
	}

	@Test
	public void declinedOrFailedLoginIsReportedAndLoginCanBeRetried() throws Exception {
		// With nobody signed in, the login ends on c with an empty message and leaves no open
		// session.
		graph.signIn(null);
		FacebookAgent agent = init("app-secret", true, true, null, null);
		agent.login();
		assertEquals("", await("c"));
		assertFalse(agent.manager.isSessionOpen());

		String graphUrl = graph.url();
		// Only the Graph URL is broken here, so this login fails on b with the connection error's
		// text.
		System.setProperty("facebook.graph.url", stoppedServerUrl() + "/");
		agent.login();
		assertTrue(await("b").contains("Connection refused"));

		// This is restored before the third login because the Request stub reads the property
		// again on each call.
		System.setProperty("facebook.graph.url", graphUrl);
		graph.signIn("100");
		agent.login();
		assertTrue(await("m").startsWith("100|||"));
	}

	@Test
	public void postsWithoutPublishPermissionAreParkedAndSentOnceGranted() {
		// With publish false, the session lacks publish_actions, so the score and the message wait
		// in the manager.
		FacebookAgent agent = init("app-secret", false, true, null, null);
		agent.login();
		await("p");
		agent.fetchScores();
		await("o");
		agent.postScore(150);
		agent.sendMessageDialog("Beat my score!", null);
		assertEquals(Integer.valueOf(150), agent.manager.pendingScore);
		// Idling for 1.5 s sends neither post, so parked posts wait rather than fail.
		idle(1500);
		assertTrue(sent("r").isEmpty() && sent("j").isEmpty());

		// Both posts go out once publish_actions is granted, the pending fields are cleared, and
		// the message becomes one feed post.
		assertEquals("150|||true", await("r"));
		await("j");
		assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
		assertNull(agent.manager.pendingScore);
		assertNull(agent.manager.pendingMessage);
		assertEquals(1, graph.edgeIds("100/feed").size());
	}

	@Test
	public void scoresAndAchievementsGoToTheGamesServerWhenSet() throws Exception {
		FacebookAgent agent = init("app-secret", true, true, graph.otherUrl("score"), graph.otherUrl("achievement"));
		agent.login();
		await("p");
		agent.fetchScores();
		await("o");
		agent.postScore(150);
		assertEquals("150|||true", await("r"));
		Map<String, String> form = graph.recorded("score").get(0);
		assertEquals("150", form.get("score"));
		assertEquals("100", form.get("userid"));
		// The checksum is SHA-1 over the app id, score, user id, package name, hex SHA-1 of the
		// first signing certificate and the form's timestamp, so here the text starts 900150100
		// followed by the package name.
		String signatureHash = sha1(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0)
				.signatures[0].toByteArray());
		assertEquals(sha1(("900" + "150" + "100" + activity.getPackageName() + signatureHash + form.get("timestamp"))
				.getBytes("UTF-8")), form.get("checksum"));

		agent.postStatus("Reached level 5");
		await("f");
		assertEquals("100", graph.recorded("achievement").get(0).get("userid"));
		assertEquals("Reached level 5", graph.recorded("achievement").get(0).get("achievement"));
	}

	@Test
	public void onlyABetterScoreIsPosted() {
		// The best score is 150 after the second fetch. While higher wins, 120 is refused; once
		// lower wins, 200 is refused and 100 is posted.
		FacebookAgent agent = loggedIn();
		agent.postScore(150);
		assertEquals("User's best score has not yet been retrieved.", await("e"));
		agent.fetchScores();
		await("o");
		agent.postScore(150);
		await("r");
		agent.fetchScores();
		await("o");
		agent.postScore(120);
		assertEquals("A better score is on facebook.", await("e"));

		agent.higherScoreWins = false;
		agent.postScore(200);
		assertEquals("A better score is on facebook.", await("e"));
		agent.postScore(100);
		assertEquals("100|||true", await("r"));
	}

	@Test
	public void failedPostsAreReportedOnTheirChannels() throws Exception {
		init("", true, true, null, null).postStatus("Reached level 5");
		assertEquals("AppID and AppSecret have to be supplied to post an achievement.", await("g"));
		init(null, true, true, null, null).postStatus("Reached level 5");
		assertEquals("AppID and AppSecret have to be supplied to post an achievement.", await("g"));

		FacebookAgent agent = init("wrong-secret", true, true, null, null);
		agent.login();
		await("p");
		agent.fetchScores();
		await("o");
		agent.postScore(150);
		// A wrong secret gives two messages on e, in this order: the token failure, then the score
		// failure.
		assertEquals("Failed to get AppAccessToken.", await("e"));
		assertEquals("Failed to post score.", await("e"));

		// Both game URLs refuse connections, so each post fails with its own message.
		agent = init("app-secret", true, true, stoppedServerUrl(), stoppedServerUrl());
		agent.fetchMe();
		await("p");
		agent.fetchScores();
		await("o");
		agent.postScore(150);
		assertEquals("Failed to post score.", await("e"));
		agent.postStatus("Reached level 5");
		assertEquals("Failed to post achievement.", await("g"));
	}

	@Test
	public void cancelledOrFailedDialogsAreReported() throws Exception {
		FacebookAgent agent = loggedIn();
		agent.postFeedLink(null, "Join me", "Come and play", false);
		ShadowDialog.getLatestDialog().cancel();
		assertEquals("Invitation request was cancelled by user.", await("w"));
		agent.postFeedDialog("101", "Gift", "A life for you", "", false);
		ShadowDialog.getLatestDialog().cancel();
		// The cancelled app request creates nothing on 101/apprequests.
		assertEquals("App request was cancelled by user.", await("a1"));
		assertTrue(graph.edgeIds("101/apprequests").isEmpty());

		agent.postFeedDialog("101", "Gift", "A life for you", "", false);
		// The Graph is made unreachable before the dialog is sent, so the request behind it fails
		// and a1 carries the connection error.
		System.setProperty("facebook.graph.url", stoppedServerUrl() + "/");
		FacebookAgentTest.send(ShadowDialog.getLatestDialog());
		assertTrue(await("a1").contains("Connection refused"));
	}
}
