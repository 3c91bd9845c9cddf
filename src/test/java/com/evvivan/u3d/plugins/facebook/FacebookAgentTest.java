package com.evvivan.u3d.plugins.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.ViewGroup;

import com.facebook.Session;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Each public call, made as Unity makes it, ends on its channel. */
public class FacebookAgentTest extends FacebookHost {

	/**
	 * Clicks the first child of the dialog's content view; the invite and request tests use this
	 * to confirm an open dialog so that it sends.
	 */
	static void send(Dialog dialog) {
		((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
	}

	@Test
	public void loginSendsUserAndFriends() {
		FacebookAgent agent = init("app-secret", true, true, null, null);
		agent.login();
		assertEquals("", await("a"));
		// The user arrives as fourteen fields joined by |||, with each absent value written as
		// null.
		assertEquals("100|||null|||Alice|||null|||Smith|||Alice Smith|||null|||null|||null|||null|||null|||null|||null|||null",
				await("m"));
		String[] friends = await("p").split("\\^\\^\\^\n");
		assertEquals(2, friends.length);
		assertTrue(friends[0].startsWith("101|||null|||Bob|||"));
		assertTrue(friends[1].startsWith("102|||null|||Carol|||"));
		assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
		agent.sendFriendsCount();
		assertEquals("2", await("n"));
	}

	@Test
	public void logoutAndFetchMe() {
		FacebookAgent agent = loggedIn();
		agent.fetchMe();
		assertTrue(await("m").startsWith("100|||"));
		await("p");
		agent.logout();
		await("d");
		assertFalse(agent.manager.isSessionOpen());
	}

	@Test
	public void postScoreThenFetchScoresGivesEveryUsersLatest() throws Exception {
		// Bob's score is put on the Graph before Alice logs in, so the first fetch lists only him.
		postAsApp("101/scores", "score=200");
		FacebookAgent agent = loggedIn();
		agent.fetchScores();
		assertEquals("101|||Bob Jones|||200", await("o"));
		agent.postScore(150);
		assertEquals("150", await("l"));
		assertEquals("150|||true", await("r"));
		assertEquals("100", agent.getUserId());
		assertEquals(Session.getActiveSession().getAccessToken(), agent.getAccessToken());
		agent.postScore(180);
		await("r");
		agent.fetchScores();
		// After 150 and then 180, Alice appears once with 180: each user's latest score, listed
		// after Bob.
		assertEquals("101|||Bob Jones|||200|||100|||Alice Smith|||180", await("o"));
	}

	@Test
	public void postStatusFeedPhotoAndImageReachTheGraph() throws Exception {
		FacebookAgent agent = loggedIn();
		agent.postStatus("Reached level 5");
		await("f");
		agent.sendMessageDialog("Beat my score!", null);
		await("j");
		agent.postPhoto(png(), "My castle");
		await("h");
		agent.postImage(png(), "My tower");
		String imageId = await("u");

		assertEquals("Reached level 5", graph.object(graph.edgeIds("100/achievements").get(0)).getString("achievement"));
		assertEquals("Beat my score!", graph.object(graph.edgeIds("100/feed").get(0)).getString("message"));
		assertEquals("My castle", graph.object(graph.edgeIds("100/photos").get(0)).getString("message"));
		// The uploaded image is the second photo on Alice's edge, after the shared castle photo,
		// and its id is the one that came back on u.
		assertEquals(imageId, graph.edgeIds("100/photos").get(1));
		assertEquals("My tower", graph.object(imageId).getString("message"));
	}

	@Test
	public void inviteAndRequestDialogsSendAppRequests() throws Exception {
		FacebookAgent agent = loggedIn();
		agent.postFeedLink(null, "Join me", "Come and play", false);
		send(ShadowDialog.getLatestDialog());
		await("v");
		String invite = graph.edgeIds("102/apprequests").get(0);
		assertEquals("Come and play", graph.object(invite).getString("message"));
		// With no recipient the invite goes to both friends, so it shows up on Carol's edge with
		// two ids in to.
		assertEquals(2, graph.object(invite).getJSONArray("to").length());

		agent.postFeedDialog("101", "Gift", "A life for you", "lives=1", false);
		send(ShadowDialog.getLatestDialog());
		await("z");
		// Index 1, since the earlier invite also reached Bob; the data string lives=1 is stored as
		// a JSON object.
		JSONObject request = graph.object(graph.edgeIds("101/apprequests").get(1));
		assertEquals("{\"lives\":\"1\"}", request.getString("data"));
	}

	@Test
	public void parkedInviteIsShownAfterLogin() {
		FacebookAgent agent = init("app-secret", true, true, null, null);
		agent.postFeedLink("101", "Join me", "Come and play", false);
		// Before a session exists the invite is held; the friends list on p marks the login, after
		// which the dialog opens.
		await("p");
		send(ShadowDialog.getLatestDialog());
		await("v");
		assertEquals(1, graph.edgeIds("101/apprequests").size());
	}

	@Test
	public void requestAppRequestSendsItThenDeletesIt() throws Exception {
		final String id = new JSONObject(postAsApp("100/apprequests", "message=Hi there&data=gift")).getString("request");
		FacebookAgent agent = loggedIn();
		agent.requestAppRequest(id);
		// The message comes back form-encoded as Hi+there, with empty fields between it and the
		// data.
		assertEquals(id + "|||Hi+there|||||||||gift", await("x"));
		// The delete follows the message, so the test waits for the object to disappear before
		// asking again.
		awaitTrue(() -> graph.object(id) == null);
		agent.requestAppRequest(id);
		assertEquals("App request (" + id + ") was already consumed.", await("y"));
	}

	@Test
	public void graphRequestAndRankingAnswerWithTheGraphsJson() throws Exception {
		FacebookAgent agent = loggedIn();
		agent.graphRequest(" q1 ", "get", "me", null);
		// The id " q1 " is trimmed to q1, and the lower-case method is accepted.
		JSONObject me = new JSONObject(await("s").substring("q1|||".length()));
		assertEquals("Alice Smith", me.getString("name"));
		agent.graphRequest("q2", "GET", "nothing", null);
		assertEquals("q2|||(#100) Unsupported get request: nothing", await("s"));

		agent.sendRanking("level-3", 150, 2);
		assertEquals("level-3|||{\"success\":true}", await("c1"));
		assertEquals("2", graph.object("level-3").getString("ranking"));
	}

	@Test
	public void inviteFriendShowsToast() {
		init("app-secret", true, true, null, null).inviteFriend("Ask Bob to play");
		assertEquals("Ask Bob to play", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void callsAreRefusedBeforeInitAndWithBadInput() {
		FacebookAgent agent = FacebookAgent.getInstance();
		agent.postScore(1);
		agent.postStatus("s");
		agent.postPhoto(png(), "c");
		agent.fetchScores();
		agent.graphRequest("q", "GET", "me", null);
		String notInitialized = "Environment has not yet been initialized.";
		assertEquals(notInitialized, await("e"));
		assertEquals(notInitialized, await("g"));
		assertEquals(notInitialized, await("i"));
		assertEquals(notInitialized, await("o"));
		assertEquals("q|||" + notInitialized, await("s"));

		init("app-secret", true, true, null, null).postPhoto(new byte[0], "c");
		// An empty image counts as a failed capture, reported on the photo channel i.
		assertEquals("Failed to capture screen.", await("i"));
		agent.graphRequest(" ", "GET", "me", null);
		// A blank id trims to nothing and is refused, leaving the id field empty.
		assertEquals("|||Invalid reqest ID.", await("s"));
	}

	@Test
	public void missingManifestEntryDisablesTheAgent() {
		// Without INTERNET the init check fails, the agent keeps no manager and later calls report
		// on e.
		shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.INTERNET);
		FacebookAgent agent = init("app-secret", true, true, null, null);
		agent.postScore(1);
		assertEquals("Required permissions or activities are not registered in AndroidManifest.xml.", await("e"));
		assertEquals(null, agent.manager);
	}
}
