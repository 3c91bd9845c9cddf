/*
 * Connects a Unity game to Facebook through the Facebook Android SDK session and to optional score
 * and achievement servers, sending every result and error to the FacebookAgent singleton. Sign-in
 * goes through openSession or reauthorize, which share sessionBusy, permissions and the request
 * flags. Publishing calls (postScore, shareAchievement, shareFeed, uploadPhoto, sharePhoto) check
 * the active session for publish permission first. When it is missing, they store the payload in
 * the pending fields and call deferPostUntilLogin. Otherwise they post through SDK Request
 * batches, UI-thread runnables, or the blocking httpGet and postRequest helpers.
 */
package com.evvivan.u3d.plugins.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.android.Util;
import com.facebook.internal.Utility;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds all session, user and pending-post state, and passes itself to every callback
 * and runnable it creates.
 */
class FacebookManager {

	/**
	 * Read from UnityPlayer when the instance is built; every UI-thread dispatch, session build
	 * and package lookup goes through this activity.
	 */
	Activity activity = UnityPlayer.currentActivity;

	private String appId = null;
	private String appSecret = null;
	private String scoreUrl = null;
	private String achievementUrl = null;
	/**
	 * Lowercase hex SHA digest of the app's signing certificate, computed once in the constructor;
	 * server checksums mix it in, using "" when it is null.
	 */
	private String signatureHash = null;

	/**
	 * hasPublishPermissions passes when the session's permissions contain every entry of this
	 * list.
	 */
	static final List<String> publishPermissions = Arrays.asList("publish_actions");

	private boolean userInfoEnabled = true;
	private boolean friendsEnabled = true;

	/**
	 * In reauthorize, true opens the session for publish (if publishRequested); false strips
	 * publish_actions from permissions and opens for read.
	 */
	boolean publishPending = false;
	GraphUser me = null;
	List<GraphUser> friends = null;
	MeCallback meListener = new MeCallback(this);
	FriendsCallback friendsListener = new FriendsCallback(this);
	/**
	 * Passed to every OpenRequest; handleActivityResult hands activity results with any code to
	 * the active session.
	 */
	static final int requestCode = 19765;
	boolean publishRequested = false;
	/**
	 * Starts as an empty list; the constructor replaces it only when the caller supplies a
	 * non-null list.
	 */
	private List<String> permissions = Collections.emptyList();
	private SessionDefaultAudience defaultAudience = SessionDefaultAudience.FRIENDS;
	private SessionLoginBehavior loginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
	SessionCallback sessionCallback = new SessionCallback(this);

	boolean authPending = false;
	boolean postPending = false;
	boolean scoreRequested = false;
	boolean achievementRequested = false;
	boolean feedRequested = false;
	/**
	 * The pending fields hold a post that was deferred because the open session lacked publish
	 * permission: message/link from shareFeed, photo from sharePhoto, score from postScore,
	 * achievement from shareAchievement, image from uploadPhoto. Each is set right before
	 * deferPostUntilLogin.
	 */
	String pendingMessage = null;
	String pendingLink = null;
	byte[] pendingPhoto = null;
	String pendingPhotoCaption = null;
	Integer pendingScore = null;
	String pendingAchievement = null;
	byte[] pendingImage = null;
	String pendingImageCaption = null;

	/**
	 * Filled lazily by submitScore or postAchievementGraph on first use and reused after that;
	 * reset leaves it in place.
	 */
	String appAccessToken = null;
	/**
	 * Score fetching and every score or achievement post stop while this is null; reset sets it
	 * back to null.
	 */
	String userId = null;
	/**
	 * Updated by fetchScores from the entry whose user id equals userId; reset sets it back to 0.
	 */
	int userScore = 0;
	private boolean scoresLoaded = false;

	/**
	 * Both timeouts are in milliseconds and apply to httpGet and postRequest.
	 */
	private static int connectTimeout = 5000;
	private static int socketTimeout = 5000;
	static int maxCount = 10;

	/**
	 * Stores the configuration and computes the signature hash. InitRunnable is posted to the UI
	 * thread only when both appId and appSecret are non-empty.
	 */
	FacebookManager(String appId, String appSecret,
			boolean publishRequested, List<String> permissions,
			String scoreUrl, String achievementUrl) {
		this.appId = appId;
		this.appSecret = appSecret;
		this.publishRequested = publishRequested;

		// Trimming matters for routing: a URL of "  " becomes "", so the length()==0 checks in
		// postScore and shareAchievement skip the server branch.
		this.scoreUrl = scoreUrl == null ? null : scoreUrl.trim();
		this.achievementUrl = achievementUrl == null ? null : achievementUrl.trim();

		if (permissions != null) {
			this.permissions = permissions;
		}
		signatureHash = getSignatureHash();

		if (appId != null && appId.length() > 0) {
			if (appSecret != null && appSecret.length() > 0) {
				activity.runOnUiThread(new InitRunnable(this));
			}
		}
	}

	/**
	 * Blocking form POST with the fields UTF-8 encoded. Unlike httpGet, it returns the response
	 * body whatever the status code. It returns null only when one of the caught exceptions is
	 * thrown.
	 */
	private String postRequest(String url, List<NameValuePair> nameValuePairs) {
		String result = null;
		HttpPost httpPost = new HttpPost(url);

		try {
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
			HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			HttpClient hc = new DefaultHttpClient(httpParameters);
			HttpResponse response = hc.execute(httpPost);
			result = EntityUtils.toString(response.getEntity());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Turns each byte into two hex digits, high nibble first, then lowercases. For example, byte
	 * 0xAF gives v=175, 175>>>4=10 → 'A' and 175&0x0F=15 → 'F', so the output is "af". A null
	 * input gives null.
	 */
	private String toHex(byte[] bytes) {
		String result = null;

		if (bytes != null) {
			char[] hexArray = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
					'A', 'B', 'C', 'D', 'E', 'F' };
			char[] hexChars = new char[bytes.length * 2];
			int v;
			for ( int j = 0; j < bytes.length; j++ ) {
				// Masking with 0xFF stops negative bytes from turning into negative array indexes;
				// -81 becomes 175.
				v = bytes[j] & 0xFF;
				hexChars[j * 2] = hexArray[v >>> 4];
				hexChars[j * 2 + 1] = hexArray[v & 0x0F];
			}
			result = new String(hexChars).toLowerCase();
		}

		return result;
	}

	/** The Graph's base URL, ending in '/'; runs point it elsewhere with this system property. */
	private static String graphUrl() {
		return System.getProperty("facebook.graph.url", "https://graph.facebook.com/");
	}

	/**
	 * Each report* method forwards a non-null exception's message to its FacebookAgent channel.
	 * Image errors go through sendImageResult, and achievement errors go through
	 * sendPendingRequest.
	 */
	void reportSessionError(Exception ex) {
		if (ex != null) FacebookAgent.getInstance().sendStatus(ex.getMessage());
	}

	void reportPhotoError(Exception ex) {
		if (ex != null) FacebookAgent.getInstance().sendPhotoError(ex.getMessage());
	}

	void reportShareError(Exception ex) {
		if (ex != null) FacebookAgent.getInstance().sendShareError(ex.getMessage());
	}

	void reportImageError(Exception ex) {
		if (ex != null) FacebookAgent.getInstance().sendImageResult(ex.getMessage());
	}

	private void reportScoreError(Exception ex) {
		if (ex != null) FacebookAgent.getInstance().sendScoreError(ex.getMessage());
	}

	private void reportAchievementError(Exception ex) {
		if (ex != null) FacebookAgent.getInstance().sendPendingRequest(ex.getMessage());
	}

	/**
	 * Toasts and warnings are shown by runnables on the UI thread; null messages are dropped.
	 */
	final void showMessage(String msg) {
		if (msg != null) activity.runOnUiThread(new ToastRunnable(this, msg));
	}

	void showInfo(String msg) {
		if (msg != null) activity.runOnUiThread(new WarningRunnable(this, msg));
	}

	/**
	 * Forces a fresh login. Any active session is closed and its token cleared, and its callback
	 * is detached. Because of that, a new session is always built and opened for read. sessionBusy
	 * blocks overlapping calls; reset is the only place shown that clears it once an open has
	 * started.
	 */
	final void openSession() {
		if (appId != null && !sessionBusy) {
			sessionBusy = true;

			Session session = Session.getActiveSession();
			if (session != null) {
				// Closing first makes getState().isClosed() true, so the branch below replaces an
				// old session too, not just a missing one.
				session.closeAndClearTokenInformation();
				if (sessionCallback != null) session.removeCallback(sessionCallback);
			}

			if (session == null || session.getState().isClosed()) {
				session = new Session.Builder(activity).setApplicationId(appId).build();
				Session.setActiveSession(session);
			}

			if (!session.isOpened()) {
				Session.OpenRequest openRequest = new Session.OpenRequest(activity);
				if (openRequest != null) {
					openRequest.setDefaultAudience(defaultAudience);
					openRequest.setLoginBehavior(loginBehavior);
					openRequest.setPermissions(permissions);
					openRequest.setCallback(sessionCallback);
					openRequest.setRequestCode(requestCode);
					// Request flags and authPending are cleared before the login starts, so no
					// earlier request is treated as outstanding.
					scoreRequested = false;
					achievementRequested = false;
					feedRequested = false;
					authPending = false;
					session.openForRead(openRequest);
				}
			} else {
				sessionBusy = false;
			}
		}
	}

	private static final String trueString = "true";
	private static final String trueString2 = "true";

	/**
	 * The pending fields must already be set, because ReauthDelayRunnable receives only the
	 * session.
	 */
	private void deferPostUntilLogin(Session session) {
		postOnLogin = true;
		activity.runOnUiThread(new ReauthDelayRunnable(this, session));
	}

	/**
	 * False for a null or closed session.
	 */
	private boolean hasPublishPermissions(Session session) {
		return (session != null && session.isOpened()) ?
				Utility.isSubset(publishPermissions, session.getPermissions()) : false;
	}

	/**
	 * Returns false in two cases: publishing is requested and pending with no configured
	 * permissions, or an open session lacks one of the configured permissions. For example,
	 * configured [email] with granted [public_profile] gives false. A null or closed session
	 * otherwise passes.
	 */
	private boolean isReadyToPost(Session session) {
		if (publishRequested && publishPending && Utility.isNullOrEmpty(permissions))
			return false;
		if (session != null && session.isOpened() &&
				!Utility.isSubset(permissions, session.getPermissions()))
			return false;
		return true;
	}

	final void refreshLoginState() {
		activity.runOnUiThread(new LoginRunnable(this));
	}

	/**
	 * With no session, the shared meListener receives null at once. Otherwise an async me request
	 * runs with a callback bound to that session. When userInfoEnabled is false, nothing is
	 * reported.
	 */
	final void fetchMe() {
		if (!userInfoEnabled) return;

		Session session = Session.getActiveSession();
		if (session != null) {
			Request request = Request.newMeRequest(session, new MeCallback(this, session));
			Request.executeBatchAsync(request);
		} else {
			me = null;
			meListener.onMeResult(me);
		}
	}

	/**
	 * Same pattern as fetchMe: with no session, friendsListener receives null at once. Otherwise
	 * the request asks for the listed fields.
	 */
	final void fetchFriends() {
		if (!friendsEnabled) return;

		Session session = Session.getActiveSession();
		if (session != null) {
			Request request =
					Request.newMyFriendsRequest(session, new FriendsCallback(this, session));
			Bundle params = new Bundle();
			params.putString("fields", "id,name,first_name,last_name,picture");
			params.putString("limit", "0");
			request.setParameters(params);
			Request.executeBatchAsync(request);
		} else {
			friends = null;
			friendsListener.onFriendsResult(friends);
		}
	}

	// Returns the raw response when it carries no access_token pair.
	final String fetchAppAccessToken() {
		String appAccessToken = null;

		if (appId != null && !appId.equals("")
				&& appSecret != null && !appSecret.equals("")) {

			// Blocking client_credentials request; it returns null without a network call when
			// appId or appSecret is null or empty, and null when the GET fails or is not 200.
			String url = graphUrl() + "oauth/access_token?"
					+ "client_id=" + appId
					+ "&client_secret=" + appSecret
					+ "&grant_type=client_credentials";

			String strResponse = httpGet(url);
			appAccessToken = strResponse;
			if (strResponse != null) {
				// Parses the body as form pairs. For example, "access_token=abc &expires=60" gives
				// "abc" after trimming, and parsing stops at the first access_token key, matched
				// case-insensitively.
				String[] respArr = strResponse.split("&");
				for (int idx = 0; idx < respArr.length; idx++) {
					String[] kvf = respArr[idx].split("=");
					if (kvf != null && kvf.length > 1) {
						if (kvf[0].equalsIgnoreCase("access_token")) {
							appAccessToken = kvf[1].trim();
							break;
						}
					}
				}
			}
		}

		return appAccessToken;
	}

	/**
	 * Blocking. It returns null with a dialog message for an empty appId, a missing userId or a
	 * parse failure. It returns "" when the session is not open or the GET fails. Otherwise it
	 * returns the score records joined by FacebookAgent.FIELD_SEPARATOR.
	 */
	final String fetchScores() {
		String result = "";

		if (appId != null && !appId.equals("")) {
			if (userId == null) {
				FacebookAgent.getInstance().sendDialogResult("User info is not yet fetched when getting scores.");
				result = null;
			} else {
				String url = graphUrl() + appId + "/scores";
				String accessToken = null;

				Session activeSession = Session.getActiveSession();
				if (activeSession != null && activeSession.isOpened()) {
					accessToken = Session.getActiveSession().getAccessToken();
					url += "?access_token=" + accessToken;

					String strResp = httpGet(url);
					if (strResp != null) {
						try {
							JSONObject json = Util.parseJson(strResp);
							if (json != null) {
								// getJSONArray and getJSONObject throw when the key is missing,
								// which sends control to the catch and returns null.
								JSONArray arrData = json.getJSONArray("data");
								if (arrData != null) {
									for (int idx = 0; idx < arrData.length(); idx++) {
										JSONObject jsonData = arrData.getJSONObject(idx);
										if (jsonData != null) {
											JSONObject jsonUser = jsonData.getJSONObject("user");
											if (jsonUser != null) {
												String id = jsonUser.has("id") ?
														jsonUser.getString("id") : "";
												// Only the entry whose user id matches userId and
												// carries a score updates userScore; the list below
												// still includes every entry.
												if (id != null && id.equals(userId) && jsonData.has("score")) {
													userScore = jsonData.getInt("score");
												}

												int score = jsonData.has("score") ?
														jsonData.getInt("score") : 0;
												String name = "";
												if (jsonUser.has("name")) name = jsonUser.getString("name");
												// Each record is id, name, score. With SEP as the
												// separator, two entries give
												// "1SEPAnnSEP50SEP2SEPBobSEP30". A missing name
												// gives "" and a missing score gives 0.
												result += (id + FacebookAgent.FIELD_SEPARATOR + name + FacebookAgent.FIELD_SEPARATOR + score);

												if (idx < arrData.length() - 1) {
													result += FacebookAgent.FIELD_SEPARATOR;
												}
											}
										}
									}
								}
								// Set after any parse that has a data array, even an empty one;
								// httpGet failures leave it unchanged.
								scoresLoaded = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
							FacebookAgent.getInstance().sendDialogResult("Failed to get scores.");
							result = null;
						}
					}

				}
			}
		} else {
			FacebookAgent.getInstance().sendDialogResult("Invalid App ID.");
			result = null;
		}

		return result;
	}

	/**
	 * Returns the body only for status 200; any other status or any exception gives null.
	 */
	private String httpGet(String url) {
		String result = null;

		try {
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
			HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);

			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResp = httpClient.execute(httpGet);
			int statCode = httpResp.getStatusLine().getStatusCode();
			if (statCode == 200) {
				result = EntityUtils.toString(httpResp.getEntity());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Guards openSession and reauthorize against starting a second open; reset clears it.
	 */
	boolean sessionBusy = false;
	/**
	 * Set by deferPostUntilLogin; reset clears it.
	 */
	boolean postOnLogin = false;

	private static final int dialogWidth = 190;
	private static final int dialogHeight = 200;
	boolean inviteOpen = false;
	Handler handler = null;
	WebDialog webDialog = null;

	private static final String inviteTitle = "Invite Friends";
	private static final String inviteMessage = "Come check out the great App I'm using!";
	List<String> pendingRequestIds = Collections.emptyList();

	private static final String requestTitle = "Send Request";
	private static final String emptyString = "";

	/**
	 * The flag is true for invites and false for plain requests; the dialog itself runs on the UI
	 * thread.
	 */
	private void runDialog(boolean sendNotification, Bundle bundle) {
		activity.runOnUiThread(new AppRequestDialogRunnable(this, bundle, sendNotification));
	}

	/**
	 * Blocking Graph post of the score with the app token to userId/scores. Token or user failures
	 * go to sendScoreError and give null, and a failed POST gives null silently. On success it
	 * returns the body plus the separator and score, so body "true" with score 120 gives "true"
	 * SEP "120".
	 */
	String submitScore(int score) {
		String result = null;

		if (appAccessToken == null) appAccessToken = fetchAppAccessToken();

		if (appAccessToken == null) {
			FacebookAgent.getInstance().sendScoreError("Failed to get AppAccessToken.");
		} else if (userId == null) {
			FacebookAgent.getInstance().sendScoreError("User info is not yet fetched when posting a new score.");
		} else {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("score", String.valueOf(score)));
			nameValuePairs.add(new BasicNameValuePair("access_token", appAccessToken));

			String url = graphUrl() + userId + "/scores";
			result = postRequest(url, nameValuePairs);
			if (result != null) result += (FacebookAgent.FIELD_SEPARATOR + String.valueOf(score));
		}

		return result;
	}

	/**
	 * Same flow as submitScore, posting to userId/achievements, but failures are reported through
	 * sendPendingRequest.
	 */
	String postAchievementGraph(String achievement) {
		String result = null;

		if (appAccessToken == null) appAccessToken = fetchAppAccessToken();

		if (appAccessToken == null) {
			FacebookAgent.getInstance().sendPendingRequest("Failed to get AppAccessToken.");
		} else if (userId == null) {
			FacebookAgent.getInstance().sendPendingRequest("User info is not yet fetched when posting a new achievement.");
		} else {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("achievement", String.valueOf(achievement)));
			nameValuePairs.add(new BasicNameValuePair("access_token", appAccessToken));

			String url = graphUrl() + userId + "/achievements";
			result = postRequest(url, nameValuePairs);
			if (result != null) result += (FacebookAgent.FIELD_SEPARATOR + String.valueOf(achievement));
		}

		return result;
	}

	/**
	 * Returns null without reporting when appId, the achievement, achievementUrl or userId is
	 * missing. On success it returns the server body plus the separator and the achievement.
	 */
	String postAchievementServer(String achievement) {
		String result = null;

		if (appId == null) {
			result = null;
		} else if (achievement == null) {
			result = null;
		} else if (achievementUrl == null || achievementUrl.length() == 0) {
			result = null;
		} else if (userId == null) {
			result = null;
		} else {
			String tsText = signatureHash == null ? "" : signatureHash;
			String tmText = String.valueOf(System.currentTimeMillis());
			// The checksum covers appId, achievement, userId, package name, signature hash and
			// timestamp, in that order. Package name and hash are hashed but not sent. For
			// example, "123"+"win"+"9"+"com.x"+"ab"+"1000" is hashed as "123win9com.xab1000".
			String combinedText = appId + String.valueOf(achievement)
					+ userId + activity.getPackageName() + tsText + tmText;
			String sha1Hex = sha1Hex(combinedText);

			String urlEncodedAchievement = null;
			try {
				urlEncodedAchievement = URLEncoder.encode(achievement, "utf-8");
			} catch (Exception ex) {
				ex.printStackTrace();
				urlEncodedAchievement = null;
			}

			// A failed URL encoding of the achievement ends the call with null before any POST.
			if (urlEncodedAchievement == null) {
				result = null;
			} else {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("achievement", achievement));
				nameValuePairs.add(new BasicNameValuePair("appid", appId));
				nameValuePairs.add(new BasicNameValuePair("userid", userId));
				nameValuePairs.add(new BasicNameValuePair("timestamp", tmText));
				nameValuePairs.add(new BasicNameValuePair("checksum", sha1Hex));
				nameValuePairs.add(new BasicNameValuePair("platform", "android"));

				result = postRequest(achievementUrl, nameValuePairs);
				if (result != null) result += (FacebookAgent.FIELD_SEPARATOR + String.valueOf(achievement));
			}
		}

		return result;
	}

	/**
	 * Same checksum and form layout as postAchievementServer, with the score in place of the
	 * achievement, posted to scoreUrl.
	 */
	String postScoreToServer(int score) {
		String result = null;

		if (appId == null) {
			result = null;
		} else if (scoreUrl == null || scoreUrl.length() == 0) {
			result = null;
		} else if (userId == null) {
			result = null;
		} else {
			String tsText = signatureHash == null ? "" : signatureHash;
			String tmText = String.valueOf(System.currentTimeMillis());
			String combinedText = appId + String.valueOf(score)
					+ userId + activity.getPackageName() + tsText + tmText;
			String sha1Hex = sha1Hex(combinedText);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("score", String.valueOf(score)));
			nameValuePairs.add(new BasicNameValuePair("appid", appId));
			nameValuePairs.add(new BasicNameValuePair("userid", userId));
			nameValuePairs.add(new BasicNameValuePair("timestamp", tmText));
			nameValuePairs.add(new BasicNameValuePair("checksum", sha1Hex));
			nameValuePairs.add(new BasicNameValuePair("platform", "android"));
			result = postRequest(scoreUrl, nameValuePairs);
			if (result != null) result += (FacebookAgent.FIELD_SEPARATOR + String.valueOf(score));
		}

		return result;
	}

	/**
	 * Hashes every signature of the installed package; with several signatures, the last one's
	 * digest wins. A digest failure stops the loop and keeps the previous result. A failed package
	 * lookup gives null.
	 */
	private String getSignatureHash() {
		String result = null;
		try {
			PackageInfo packageInfo =
					activity.getPackageManager().getPackageInfo(activity.getPackageName(),
							PackageManager.GET_SIGNATURES);
			for (Signature signature : packageInfo.signatures) {
				try {
					MessageDigest messageDigest = MessageDigest.getInstance("SHA");
					messageDigest.update(signature.toByteArray());
					result = toHex(messageDigest.digest());
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Hashes the UTF-8 bytes; the 20-byte SHA-1 digest becomes 40 lowercase hex characters. A null
	 * input or an unavailable algorithm or charset gives null.
	 */
	private String sha1Hex(String str) {
		String hex = null;

		if (str != null) {
			MessageDigest digest = null;
			try {
				digest = MessageDigest.getInstance("SHA-1");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				digest = null;
			}

			if (digest != null) {
				digest.reset();
				byte[] shaHash = null;
				try {
					shaHash = digest.digest(str.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					shaHash = null;
				}

				if (shaHash != null) hex = toHex(shaHash);
			}
		}

		return hex;
	}

	/**
	 * Routing order: an open session without publish permission defers the score. Otherwise a
	 * non-empty scoreUrl posts to the server, and otherwise id and secret post to the Graph. A
	 * null or closed session skips the deferral, and a null appId does nothing.
	 */
	void postScore(int score) {
		if (appId != null) {
			Session session = Session.getActiveSession();

			if (session != null && session.isOpened() && !hasPublishPermissions(session)) {
				pendingScore = score;
				deferPostUntilLogin(session);
			} else if (scoreUrl != null && scoreUrl.length() > 0) {
				activity.runOnUiThread(new ScoreServerRunnable(this, score));
			} else if (appId != null && !appId.equals("")
					&& appSecret != null && !appSecret.equals("")) {
				activity.runOnUiThread(new ScoreGraphRunnable(this, score));
			} else {
				FacebookAgent.getInstance().sendScoreError("AppID and AppSecret have to be supplied to post a score.");
			}
		}
	}

	/**
	 * Same routing as postScore for achievements; a null achievement does nothing, and a missing
	 * id or secret is reported through sendPendingRequest.
	 */
	void shareAchievement(String achievement) {
		if (appId != null && achievement != null) {
			Session session = Session.getActiveSession();

			if (session != null && session.isOpened() && !hasPublishPermissions(session)) {
				pendingAchievement = achievement;
				deferPostUntilLogin(session);
			} else if (achievementUrl != null && achievementUrl.length() > 0) {
				activity.runOnUiThread(new AchievementServerRunnable(this, achievement));
			} else if (appId != null && !appId.equals("")
					&& appSecret != null && !appSecret.equals("")) {
				activity.runOnUiThread(new AchievementGraphRunnable(this, achievement));
			} else {
				FacebookAgent.getInstance().sendPendingRequest("AppID and AppSecret have to be supplied to post an achievement.");
			}
		}
	}

	/**
	 * Schedules the Graph post only once userId is known.
	 */
	private void postAchievementAsync(String achievement) {
		if (achievement != null && userId != null) {
			activity.runOnUiThread(new AchievementGraphRunnable(this, achievement));
		}
	}

	private void onSessionReady(Session session) {
		activity.runOnUiThread(new PublishPermissionRunnable(this, session));
	}

	/**
	 * Both this and onSessionReady post PublishPermissionRunnable for the given session.
	 */
	void requestPublishPermissions(Session session) {
		onSessionReady(session);
	}

	void onAppRequestFetched(String requestId) {
		activity.runOnUiThread(new DeleteRequestRunnable(this, requestId));
	}

	void reportProgress(String achievement, int percent, int numStep) {
		if (achievement != null) {
			activity.runOnUiThread(new ProgressRunnable(this, achievement, percent, numStep));
		}
	}

	/**
	 * Both inputs are trimmed, and at least one must be non-empty. Without an open session,
	 * nothing happens and nothing is reported. Only non-empty fields are sent: message "  hi "
	 * with link "" posts just message=hi to me/feed.
	 */
	void shareFeed(String message, String link) {
		if (appId != null && (message != null || link != null)) {
			if (message != null) message = message.trim();
			if (link != null) link = link.trim();

			if ((message != null && !message.equals("")) ||
					(link != null && !link.equals(""))) {

				Session session = Session.getActiveSession();

				if (session != null && session.isOpened()) {
					if (!hasPublishPermissions(session)) {
						pendingMessage = message;
						pendingLink = link;
						deferPostUntilLogin(session);
					} else {
						Bundle postParams = new Bundle();
						if (message != null && !message.equals(""))
							postParams.putString("message", message);
						if (link != null && !link.equals(""))
							postParams.putString("link", link);
						Request request = new Request(session, "me/feed",
								postParams, HttpMethod.POST,
								new FeedCallback(this, message, link));
						Request.executeBatchAsync(request);
					}
				}
			}
		}
	}

	/**
	 * The method is normalized case-insensitively: null or blank becomes GET, and anything but
	 * GET, POST or DELETE also becomes GET. With a closed or null session, no request is made and
	 * the callback is never called.
	 */
	void graphRequest(String json, String method, String graph, String params, Request.Callback callback) {
		if (appId != null && graph != null && callback != null) {
			graph = graph.trim();
			if (params != null) params = params.trim();
			if (json != null) json.trim();

			method = method == null ? "GET" : method;
			method = method.trim();
			method = method.toUpperCase();
			if (method.length() == 0) method = "GET";

			HttpMethod hMtd = HttpMethod.GET;
			if (method.equals("GET")) hMtd = HttpMethod.GET;
			else if (method.equals("POST")) hMtd = HttpMethod.POST;
			else if (method.equals("DELETE")) hMtd = HttpMethod.DELETE;
			else hMtd = HttpMethod.GET;

			Session session = Session.getActiveSession();

			if (session != null && session.isOpened()) {
				Bundle postParams = new Bundle();

				//process params
				if (params != null) {
					// "a=1&b=2" becomes two bundle entries. Items without '=' are dropped, and for
					// "a=1=2" only "1" is kept as the value.
					String[] paramsArr = params.split("&");
					for (int i = 0; i < paramsArr.length; i++) {
						String[] kvPair = paramsArr[i].split("=");
						if (kvPair != null && kvPair.length > 1) {
							postParams.putString(kvPair[0].trim(), kvPair[1].trim());
						}
					}
				}

				Request request = new Request(session, graph, postParams, hMtd, callback);
				Request.executeBatchAsync(request);
			}
		}
	}

	void sendRequest(String toIds, String title, String message, String data, boolean frictionless) {
		if (appId != null) {
			String targetIds = null;

			// With no explicit ids, all cached friends are joined by commas, so ids 1, 2, 3 give
			// "1,2,3". If friends are not loaded, a failure is reported and nothing is shown.
			if (toIds == null) {
				if (friends != null) {
					targetIds = "";
					for (int i = 0; i < friends.size(); i++) {
						GraphUser gu = friends.get(i);
						if (gu != null) {
							String fId = gu.getId();
							if (fId != null) {
								targetIds += fId;
							}

							if (i < friends.size() - 1) {
								targetIds += ",";
							}
						}
					}
				} else {
					FacebookAgent.getInstance().sendDialogFailure("Friends info is not yet arrived.");
					return;
				}
			} else {
				targetIds = toIds;
			}

			String fric = frictionless ? "1" : "0";

			if (title == null || title.isEmpty()) title = requestTitle;
			if (message == null || message.isEmpty()) message = emptyString;

			Bundle params = new Bundle();
			params.putString("to", targetIds);
			params.putString("title", title);
			params.putString("message", message);
			params.putString("frictionless", fric);
			// "level=3&mode=hard" becomes {"level":"3","mode":"hard"} under "data". A repeated key
			// keeps its last value, and no data is added when no item has a pair.
			if (data != null && !data.isEmpty()) {
				JSONObject jo = new JSONObject();
				String[] items = data.split("&");
				for (int i = 0; i < items.length; i++) {
					String item = items[i];
					if (item != null) {
						String[] pair = item.split("=");
						if (pair != null && pair.length > 1) {
							String key = pair[0];
							String value = pair[1];

							try {
								jo.put(key, value);
							} catch (JSONException e) {
							}
						}
					}
				}

				if (jo.length() > 0) {
					String jsonStr = jo.toString();
					params.putString("data", jsonStr);
				}
			}

			runDialog(false, params);
		}
	}

	/**
	 * Builds targets like sendRequest but reports missing friends through sendDialogError, falls
	 * back to the invite title and message, and sends no data.
	 */
	void inviteFriends(String toIds, String title, String message, boolean frictionless) {
		if (appId != null) {
			String targetIds = null;

			if (toIds == null) {
				if (friends != null) {
					targetIds = "";
					for (int i = 0; i < friends.size(); i++) {
						GraphUser gu = friends.get(i);
						if (gu != null) {
							String fId = gu.getId();
							if (fId != null) {
								targetIds += fId;
							}

							if (i < friends.size() - 1) {
								targetIds += ",";
							}
						}
					}
				} else {
					FacebookAgent.getInstance().sendDialogError("Friends info is not yet arrived.");
					return;
				}
			} else {
				targetIds = toIds;
			}

			String fric = frictionless ? "1" : "0";

			if (title == null || title.isEmpty()) title = inviteTitle;
			if (message == null || message.isEmpty()) message = inviteMessage;

			Bundle params = new Bundle();
			params.putString("to", targetIds);
			params.putString("title", title);
			params.putString("message", message);
			params.putString("frictionless", fric);
			runDialog(true, params);
		}
	}

	/**
	 * Null or empty bytes are ignored. Without publish permission, the image is stored and the
	 * post deferred. An undecodable image is reported through sendImageResult. A non-empty caption
	 * is added under message.
	 */
	void uploadPhoto(byte[] imageBytes, String caption) {
		if (appId == null || imageBytes == null || imageBytes.length == 0) return;

		if (caption != null) caption = caption.trim();

		Session session = Session.getActiveSession();

		if (session != null && session.isOpened()) {
			if (!hasPublishPermissions(session)) {
				pendingImage = imageBytes;
				pendingImageCaption = caption;
				deferPostUntilLogin(session);
			} else {
				Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
				if (bitmap == null) {
					FacebookAgent.getInstance().sendImageResult("Failed to create image from data.");
				} else {
					Request request = Request.newUploadPhotoRequest(session, bitmap,
							new PhotoServerCallback(this, imageBytes, caption));
					Bundle paramBundle = request.getParameters();
					if (paramBundle != null) {
						if (caption != null && !caption.equals(""))
							paramBundle.putString("message", caption);
					}
					Request.executeBatchAsync(request);
				}
			}
		}
	}

	/**
	 * Same flow as uploadPhoto but with PhotoCallback and the pending photo fields; decode
	 * failures go to sendPhotoError.
	 */
	void sharePhoto(byte[] imageBytes, String caption) {
		if (appId == null || imageBytes == null || imageBytes.length == 0) return;

		if (caption != null) caption = caption.trim();

		Session session = Session.getActiveSession();

		if (session != null && session.isOpened()) {
			if (!hasPublishPermissions(session)) {
				pendingPhoto = imageBytes;
				pendingPhotoCaption = caption;
				deferPostUntilLogin(session);
			} else {
				Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
				if (bitmap == null) {
					FacebookAgent.getInstance().sendPhotoError("Failed to capture screen.");
				} else {
					Request request = Request.newUploadPhotoRequest(session, bitmap,
							new PhotoCallback(this, imageBytes, caption));
					Bundle paramBundle = request.getParameters();
					if (paramBundle != null) {
						if (caption != null && !caption.equals(""))
							paramBundle.putString("message", caption);
					}
					Request.executeBatchAsync(request);
				}
			}
		}
	}

	boolean isAuthPending() {
		return authPending;
	}

	/**
	 * Returns false when there is no active session; otherwise the session's own result is
	 * returned.
	 */
	boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		Session session = Session.getActiveSession();
		return session != null ?
				session.onActivityResult(activity, requestCode, resultCode, data) : false;
	}

	boolean isSessionOpen() {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			return true;
		} else {
			return false;
		}
	}

	boolean isScoresLoaded() {
		return scoresLoaded;
	}

	int getUserScore() {
		return userScore;
	}

	/**
	 * Returns "" rather than null when the session is closed, missing or has no token.
	 */
	String getAccessToken() {
		String at = "";
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			at = session.getAccessToken();
			if (at == null) at = "";
		}
		return at;
	}

	String getAppAccessToken() {
		String at = appAccessToken != null ? appAccessToken : "";
		return at;
	}

	boolean defaultFlag = true;

	/**
	 * Unlike openSession, this keeps an already open session and does not clear token information;
	 * it only rebuilds a missing or closed session before opening.
	 */
	void reauthorize() {
		if (appId != null && !sessionBusy) {
			sessionBusy = true;

			Session session = Session.getActiveSession();
			if (session != null && session.isOpened()) {
				sessionBusy = false;
			} else {
				session = Session.getActiveSession();
				if (session != null) {
					if (sessionCallback != null) session.removeCallback(sessionCallback);
				}

				if (session == null || session.getState().isClosed()) {
					session = new Session.Builder(activity).setApplicationId(appId).build();
					Session.setActiveSession(session);
				}

				boolean publishFlag = false;
				if (publishPending) {
					publishFlag = publishRequested;
				} else {
					// Without a pending publish, publish_actions is taken out of the configured
					// list, so the read open below does not include it.
					if (permissions.contains("publish_actions")) permissions.remove("publish_actions");
					publishFlag = false;
				}

				// When the permission check fails, the busy flag is released and no login starts.
				if (!isReadyToPost(session)) {
					sessionBusy = false;
				} else {
					if (!session.isOpened()) {
						Session.OpenRequest openRequest = new Session.OpenRequest(activity);
						if (openRequest != null) {
							openRequest.setDefaultAudience(defaultAudience);
							openRequest.setLoginBehavior(loginBehavior);
							openRequest.setPermissions(permissions);
							openRequest.setCallback(sessionCallback);
							openRequest.setRequestCode(requestCode);
							scoreRequested = false;
							achievementRequested = false;
							feedRequested = false;
							authPending = false;

							// publishFlag is true only when publishPending and publishRequested
							// are both set.
							if (publishFlag) {
								session.openForPublish(openRequest);
							} else {
								session.openForRead(openRequest);
							}
						}
					} else {
						sessionBusy = false;
					}
				}
			}
		}
	}

	/**
	 * Clears the flags, score and user data, then closes and clears the active session. A freshly
	 * built session is also closed and cleared, and no session is left active. The pending fields,
	 * me and appAccessToken are not touched.
	 */
	void reset() {
		if (appId != null) {
			inviteOpen = false;
			scoreRequested = false;
			achievementRequested = false;
			feedRequested = false;
			scoresLoaded = false;
			sessionBusy = false;
			postOnLogin = false;
			authPending = false;
			postPending = false;
			userScore = 0;
			userId = null;
			friends = null;

			Session session = Session.getActiveSession();
			if (session != null) {
				session.closeAndClearTokenInformation();
				Session.setActiveSession(null);
			}

			session = new Session.Builder(activity).setApplicationId(appId).build();
			if (session != null) {
				session.closeAndClearTokenInformation();
				Session.setActiveSession(null);
			}
		}
	}

	/**
	 * Dismissal runs on the UI thread and is skipped when appId is null.
	 */
	void dismissDialog() {
		if (appId != null) activity.runOnUiThread(new DismissRunnable(this));
	}
}
