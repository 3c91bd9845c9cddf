/*
 * Connects a Unity game to a Graph session manager and reports every outcome back as a string
 * through UnityPlayer.UnitySendMessage. Most public entry points check setup and then queue a
 * runnable on the UI thread. Package-level send methods flatten results and errors and send them
 * on short channel names. A lazily built singleton holds the shared state: the manager made by
 * init, a best score, and pending status, photo, image, feed, invite and app-request data. Invites
 * and app requests made while the session is closed are parked and then sent from sendFriendsList
 * once a friends list arrives.
 */
package com.evvivan.u3d.plugins.facebook;

import android.Manifest;
import android.app.Activity;

import com.evvivan.u3d.plugins.madserve.MAdServeUtils;
import com.facebook.model.GraphLocation;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.unity3d.player.UnityPlayer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FacebookAgent{
	//Android -> unity message channels
	private final static String LOGIN_CHANNEL = "a";
	private final static String MESSAGE_CHANNEL = "b";
	private final static String CANCEL_CHANNEL = "c";
	private final static String LOGOUT_CHANNEL = "d";
	private final static String SCORE_ERROR_CHANNEL = "e";
	private final static String CLEAR_REQUEST_CHANNEL = "f";
	private final static String SHARE_STATUS_CHANNEL = "g";
	private final static String CLEAR_PHOTO_CHANNEL = "h";
	private final static String PHOTO_ERROR_CHANNEL = "i";
	private final static String INVITE_CLEAR_CHANNEL = "j";
	private final static String SHARE_ERROR_CHANNEL = "k";	
	private final static String SCORE_CHANNEL = "l";
	private final static String ME_CHANNEL = "m";
	private final static String FRIENDS_CHANNEL = "n";
	private final static String SCORE_LIST_CHANNEL = "o";
	private final static String FRIENDS_LIST_CHANNEL = "p";
	private final static String QUERY_CHANNEL = "q";
	private final static String REQUEST_RESULT_CHANNEL = "r";
	private final static String SEND_CHANNEL = "s";
	private final static String CLEAR_SCREENSHOT_CHANNEL = "t";
	private final static String IMAGE_CHANNEL = "u";
	private final static String DELETE_CHANNEL = "v";
	private final static String CLEAR_PREVIEW_CHANNEL = "w";
	private final static String FEED_ITEM_CHANNEL = "x";
	private final static String ERROR_CHANNEL = "y";
	private final static String FEED_DIALOG_CLEAR_CHANNEL = "z";
	/**
	 * After the 26 letters a to z are used up, names become a letter plus 1; each value names a
	 * method on the receiver object, so values must stay distinct.
	 */
	private final static String FEED_DIALOG_CHANNEL = "a1";
	private final static String INVITE_CHANNEL = "b1";
	private final static String REQUEST_CHANNEL = "c1";
	
	
	
	/**
	 * Fixed texts sent on the error channel of whichever call failed; the permission check always
	 * runs before the initialization check.
	 */
	private final static String ERR_NOT_REGISTERED = "Required permissions or activities are not registered in AndroidManifest.xml.";
	private final static String ERR_NOT_INITIALIZED = "Environment has not yet been initialized.";
	
	/**
	 * Taken from UnityPlayer.currentActivity when the singleton is built; it is used only to move
	 * work onto the UI thread.
	 */
	private Activity activity;
	/**
	 * Name of the Unity object that receives every message sent from this class.
	 */
	private String UNITY_RECEIVER_NAME="FacebookSNSAgent";
	private static FacebookAgent instance = null;
	
	/**
	 * Set to false only by the constructor. While it is false, init returns at once, so manager
	 * stays null.
	 */
	private boolean permissionsOk = true;
	
	
	/**
	 * Both are trimmed by init, and a blank id stops init before the secret is read.
	 */
	private String appId = null, appSecret = null;
	
	/**
	 * Null until init gets a non-blank app id; most public methods test it first.
	 */
	FacebookManager manager = null;
	
	private boolean publishRequested = false;
	/**
	 * Permissions handed to the manager; init appends to this list in the order publish, email,
	 * birthday, location.
	 */
	private ArrayList<String> permissions = new ArrayList<String>();
	
	/**
	 * Set by setBestScore, read by submitScore, and cleared by sendScoreError and clearBestScore;
	 * while it is null, submitScore posts nothing.
	 */
	Integer bestScore = null;
	
	/**
	 * Set by setPendingRequestId and shared by sendUserInfo after a user fetch; only
	 * clearPendingRequest and sendPendingRequest clear it.
	 */
	String pendingStatus = null;
	
	/**
	 * Photo bytes and caption kept by setPendingPhoto until clearPendingPhoto or sendPhotoError
	 * drops them.
	 */
	byte[] pendingPhotoBytes = null;
	/**
	 * The feed message and link come from setPendingFeed and are dropped by clearPendingFeed or
	 * sendShareError.
	 */
	String pendingFeedMessage = null, pendingFeedLink = null, pendingPhotoCaption = null;
	
	/**
	 * Image bytes and caption kept by setPendingPhotoData and dropped by sendImageResult,
	 * clearPhotoData or clearPendingImage.
	 */
	byte[] pendingImageBytes = null;
	String pendingImageCaption = null;
	
	/**
	 * Invite parked by postFeedLink while the session is closed, sent by sendFriendsList, and
	 * dropped by clearPendingDialog or sendDialogError; an empty recipient means no recipient.
	 */
	private String pendingInviteTo = null;
	private String pendingInviteTitle = null;
	private String pendingInviteMessage = null;
	private boolean pendingInviteFrictionless = false;
	
	/**
	 * App-request version of the invite fields, parked by postFeedDialog and dropped by
	 * clearPendingDialogData or sendDialogFailure.
	 */
	private String pendingAppRequestTo = null;
	private String pendingAppRequestTitle = null;
	private String pendingAppRequestMessage = null;
	private String pendingAppRequestData = null;
	private boolean pendingAppRequestFrictionless = false;
	
	/**
	 * When true, sendUserInfo dismisses the manager's dialog once the user record has been sent.
	 */
	private boolean fetchUserAfterLogin = false;
	
	
	private boolean wantEmail = false;
	private boolean wantBirthday = false;
	private boolean wantLocation = false;
	
	/**
	 * Passed to the manager; in submitScore it decides whether a larger or a smaller stored score
	 * beats the one online.
	 */
	boolean higherScoreWins = false;
	
	/**
	 * Both checks always run, so a missing INTERNET permission or a missing LoginActivity
	 * declaration, either one alone, disables the agent.
	 */
	private FacebookAgent() {
		this.activity = UnityPlayer.currentActivity;
		if(!MAdServeUtils.checkPermissionDeclared(Manifest.permission.INTERNET, true, "facebook won't work"))
			permissionsOk = false;
		if(!MAdServeUtils.checkActivityDeclared("com.facebook.LoginActivity", true, "facebook won't work"))
			permissionsOk = false;
	}
	
	/**
	 * All results, errors and notices in this class go through this single call to the same
	 * receiver.
	 */
	private void sendUnityMessage(String channel, String message){
		UnityPlayer.UnitySendMessage(UNITY_RECEIVER_NAME, channel, message);
	}
	
	/**
	 * No lock guards the null check; the first call builds the instance and fixes its activity and
	 * its permission result.
	 */
	public static FacebookAgent getInstance() {
		if (instance == null) {
			instance = new FacebookAgent();
		}
		return instance;
	}
	
	
 
	
	/**
	 * Tells Unity a login has begun before LoginRunnable is queued; unlike logout, it checks
	 * neither permissions nor init.
	 */
	void login(){
		sendUnityMessage(LOGIN_CHANNEL, "");
		activity.runOnUiThread(new LoginRunnable(this));
	}
	
	/**
	 * Sends one record: id|||message|||from name|||from id|||data. Missing keys become empty. Only
	 * message and data are URL-encoded, so a pipe inside them arrives as %7C and cannot split the
	 * record; for example, message "a b|c" is sent as "a+b%7Cc". A null item or a null inner
	 * object sends nothing.
	 */
	void sendFeedItem(GraphObject feedItem){
		if(feedItem == null)
			return;
		String data = null;
		try {
			JSONObject obj = feedItem.getInnerJSONObject();
			if(obj != null){
				String id = null;
				String message = null;
				if(obj.has("id"))
					id = obj.getString("id");
				if(obj.has("message"))
					message = obj.getString("message");
				String from_name = null;
				String from_id = null;
				if(obj.has("from")){
					JSONObject from = obj.getJSONObject("from");
					if(from != null){
						if(from.has("name"))
							from_name = from.getString("name");
						if(from.has("id"))
							from_id = from.getString("id");
					}
				}
				if(obj.has("data"))
					data = obj.getString("data");
				
				// These empties keep the record at exactly five fields and four separators.
				if(id == null) id = "";
				if(message == null) message = "";
				if(from_name == null) from_name = "";
				if(from_id == null) from_id = "";
				if(data == null) data = "";
				
				
				if(message != null) try { message = URLEncoder.encode(message, "utf-8"); } catch(Exception e) { e.printStackTrace();}
				if(data != null) try { data = URLEncoder.encode(data, "utf-8"); } catch(Exception e) { e.printStackTrace();}
				
				String result = "";
				result += id + FIELD_SEPARATOR;
				result += message + FIELD_SEPARATOR;
				result += from_name + FIELD_SEPARATOR;
				result += from_id + FIELD_SEPARATOR;
				result += data;
				
				sendUnityMessage(FEED_ITEM_CHANNEL, result);
			}
		} catch(Exception e) {
			e.printStackTrace();
			sendUnityMessage(ERROR_CHANNEL, "Failed to parse JSON.");
		}
	}
	
	/**
	 * Sends fourteen fields in this order: id, username, first, middle and last name, full name,
	 * gender, locale, birthday, link, country, state, city, email. Values are concatenated as they
	 * are, so a missing one arrives as the text "null"; with no location, all three place fields
	 * read "null".
	 */
	void sendUserInfo(GraphUser user){
		if(user==null){
			return;
		}
		String country = null, state = null, city = null;
		GraphLocation location = user.getLocation();
		if(location != null){
			country = location.getCountry();
			state = location.getState();
			city = location.getCity();
		}
		String result = "";
		result += user.getId() + FIELD_SEPARATOR;
		result += user.getUsername() + FIELD_SEPARATOR;
		result += user.getFirstName()+  FIELD_SEPARATOR;
		result += user.getMiddleName()+  FIELD_SEPARATOR;
		result += user.getLastName()+  FIELD_SEPARATOR;
		result += user.getName()+  FIELD_SEPARATOR;
		result += user.getProperty("gender")+  FIELD_SEPARATOR;
		result += user.getProperty("locale")+  FIELD_SEPARATOR;
		result += user.getBirthday()+  FIELD_SEPARATOR;
		result += user.getLink()+  FIELD_SEPARATOR;
		result += country +  FIELD_SEPARATOR;
		result += state +  FIELD_SEPARATOR;
		result += city +  FIELD_SEPARATOR;
		result += user.getProperty("email");
		sendUnityMessage(ME_CHANNEL, result);
		// The dialog is dismissed and any pending status is shared only after the record is out;
		// this method does not clear pendingStatus.
		if(fetchUserAfterLogin && manager != null){
			manager.dismissDialog();
		}
		if(pendingStatus != null && manager != null)
			manager.shareAchievement(pendingStatus);
	}
	
	/**
	 * A null argument keeps the current best score.
	 */
	void setBestScore(Integer bestScore){
		if(bestScore != null) this.bestScore = bestScore;
	}
	
	void sendStatus(String msg){
		sendUnityMessage(MESSAGE_CHANNEL, msg);
	}
	
	/**
	 * Sends code|||status on REQUEST_RESULT_CHANNEL with nulls turned into empty strings; for
	 * example, code "200" with a null status gives "200|||".
	 */
	void sendPairResult(String code, String status){
		if(code == null) code = "";
		if(status == null) status = "";
		sendUnityMessage(REQUEST_RESULT_CHANNEL, code + FIELD_SEPARATOR + status);
	}
	
	/**
	 * Blank app id: logs an error and returns with manager still null, so later calls report
	 * ERR_NOT_INITIALIZED. Each flag adds one permission. The list is never cleared, so a second
	 * init adds the same permissions again.
	 */
	public void init(String id, String secret, boolean publish, boolean email, boolean birthday, boolean location, boolean userAfterLogin, boolean scoreHigher, String scoreUrl, String achievementUrl){
		// Unlike the other entry points, a permission failure here sends nothing to Unity.
		if(!permissionsOk){
			return;
		}
		
		appId = id;
		if(appId != null)
			appId = appId.trim();
		// An id made only of spaces trims to empty and is rejected the same way as null.
		if(appId == null||appId.equals("")){
			MAdServeUtils.logInfo("Facebook Error: Missing App ID.");
			return;
		}
		
		appSecret = secret;
		if(appSecret != null)
			appSecret = appSecret.trim();
		
		publishRequested = publish;
		fetchUserAfterLogin = userAfterLogin;
		
		wantEmail = email;
		wantBirthday = birthday;
		wantLocation = location;
		
		higherScoreWins = scoreHigher;

		if(publishRequested)
			permissions.add("publish_actions");
		if(wantEmail)
			permissions.add("email");
		if(wantBirthday)
			permissions.add("user_birthday");
		if(wantLocation)
			permissions.add("user_location");
		// Each successful init builds a new manager and replaces the previous reference.
		manager = new FacebookManager(appId, appSecret, higherScoreWins, permissions, scoreUrl, achievementUrl);
		
	}
	
	
	/**
	 * Joins one fourteen-field record per non-null friend, in the same layout as sendUserInfo,
	 * with RECORD_SEPARATOR between records. An empty list sends an empty string. A null list
	 * sends nothing and replays nothing.
	 */
	void sendFriendsList(List<GraphUser> friends){
		String result = "";
		if(friends==null)
			return;
		for(int i=0; i<friends.size(); i++){
			GraphUser user = friends.get(i);
			if(user==null)
				continue;
			String country = null, state = null, city = null;
			GraphLocation location = user.getLocation();
			if(location != null){
				country = location.getCountry();
				state = location.getState();
				city = location.getCity();
			}
			
			result += user.getId() + FIELD_SEPARATOR;
			result += user.getUsername() + FIELD_SEPARATOR;
			result += user.getFirstName()+  FIELD_SEPARATOR;
			result += user.getMiddleName()+  FIELD_SEPARATOR;
			result += user.getLastName()+  FIELD_SEPARATOR;
			result += user.getName()+  FIELD_SEPARATOR;
			result += user.getProperty("gender")+  FIELD_SEPARATOR;
			result += user.getProperty("locale")+  FIELD_SEPARATOR;
			result += user.getBirthday()+  FIELD_SEPARATOR;
			result += user.getLink()+  FIELD_SEPARATOR;
			result += country +  FIELD_SEPARATOR;
			result += state +  FIELD_SEPARATOR;
			result += city +  FIELD_SEPARATOR;
			result += user.getProperty("email");
			
			// The test uses the list index, so two friends A and B give A, then ^^^ and a newline,
			// then B, with nothing after B.
			if(i<friends.size()-1)
				result += RECORD_SEPARATOR; //end of record
		}
		sendUnityMessage(FRIENDS_LIST_CHANNEL, result);
		
		
		// Once friends arrive, a parked invite and a parked app request are sent, with an empty
		// recipient passed as null; the parked fields are left set here.
		if(pendingInviteTo != null && manager != null){
			if(pendingInviteTo.length() > 0)
				manager.inviteFriends(pendingInviteTo, pendingInviteTitle, pendingInviteMessage, pendingInviteFrictionless);
			else
				manager.inviteFriends(null, pendingInviteTitle, pendingInviteMessage, pendingInviteFrictionless);
		}
		
		if(pendingAppRequestTo != null && manager != null){
			if(pendingAppRequestTo.length() > 0)
				manager.sendRequest(pendingAppRequestTo, pendingAppRequestTitle, pendingAppRequestMessage, pendingAppRequestData, pendingAppRequestFrictionless);
			else
				manager.sendRequest(null, pendingAppRequestTitle, pendingAppRequestMessage, pendingAppRequestData, pendingAppRequestFrictionless);
		}
	}
	
	/**
	 * A null byte array leaves both photo fields unchanged, even when a caption is given; a null
	 * caption keeps the previous one.
	 */
	void setPendingPhoto(byte[] bytes, String caption){
		if(bytes == null)
			return;
		if(bytes != null) pendingPhotoBytes = bytes;
		if(caption != null) pendingPhotoCaption = caption;
	}
	
	/**
	 * Checks setup here; the session work itself runs in LogoutRunnable on the UI thread.
	 */
	public void logout(){
		if(!permissionsOk){
			sendStatus(ERR_NOT_REGISTERED);
			return;
		}
		if(manager == null){
			sendStatus(ERR_NOT_INITIALIZED);
			return;
		}
		
		activity.runOnUiThread(new LogoutRunnable(this));
	}
	

	/**
	 * Also carries the friend count from sendFriendsCount.
	 */
	void sendShareResult(String friendId){
		sendUnityMessage(FRIENDS_CHANNEL, friendId);
	}
	
	
	/**
	 * Same code|||status layout as sendPairResult, but on SEND_CHANNEL; graphRequest reports its
	 * input and setup errors here.
	 */
	void sendSecondPairResult(String code, String status){
		if(code == null) code = "";
		if(status == null) status = "";
		sendUnityMessage(SEND_CHANNEL, code + FIELD_SEPARATOR + status);
	}
	
	/**
	 * Clears the pending image before reporting; postImage also sends its error texts through
	 * here, so this channel carries either a URL or an error text.
	 */
	void sendImageResult(String url){
		if(pendingImageBytes != null) pendingImageBytes = null;
		if(pendingImageCaption != null) pendingImageCaption = null;
		sendUnityMessage(IMAGE_CHANNEL, url);
	}
	
	/**
	 * Fills the image fields, not the photo fields; null data changes nothing, and a null caption
	 * keeps the old one.
	 */
	void setPendingPhotoData(byte[] data, String caption){
		if(data == null)
			return;
		if(data != null) pendingImageBytes = data;
		if(caption != null) pendingImageCaption = caption;
	}
	
	
	/**
	 * Queued without the permission or init checks that most other entry points make.
	 */
	public void fetchMe(){
		activity.runOnUiThread(new FetchMeRunnable(this));
	}
	
	void sendQueryResult(String data){
		sendUnityMessage(QUERY_CHANNEL, data);
	}
	
	/**
	 * Sends nothing unless both the message and the addressees are present.
	 */
	void sendInvite(String message, String addressees){
		if(message == null || addressees == null)
			return;
		sendUnityMessage(INVITE_CHANNEL, message + FIELD_SEPARATOR + addressees);
	}
	
	void cancelLogin(){
		sendUnityMessage(CANCEL_CHANNEL, "");
	}
	
	/**
	 * Checks setup here; the score itself is handled by PostScoreRunnable on the UI thread.
	 */
	public void postScore(int score){
		if(!permissionsOk){
			sendScoreError(ERR_NOT_REGISTERED);
			return;
		}
		if(manager == null){
			sendScoreError(ERR_NOT_INITIALIZED);
			return;
		}
		activity.runOnUiThread(new PostScoreRunnable(this, score));
	}
	
	/**
	 * Clearing bestScore makes later submitScore calls return early until setBestScore supplies a
	 * new value.
	 */
	void sendScoreError(String error_msg){
		if(bestScore != null)
			bestScore = null;
		sendUnityMessage(SCORE_ERROR_CHANNEL, error_msg);
	}
	
	/**
	 * Nothing is sent without an id; a null title is sent as an empty string.
	 */
	void sendRequest(String gameRequestId, String title){
		if(gameRequestId == null)
			return;
		if(title == null)
			title = "";
		sendUnityMessage(REQUEST_CHANNEL, gameRequestId + FIELD_SEPARATOR + title);
	}
	
	/**
	 * The stored best score is dropped together with the LOGOUT_CHANNEL notice, so the next
	 * session starts with no stored best.
	 */
	void clearBestScore(){
		if(bestScore != null)
			bestScore = null;
		sendUnityMessage(LOGOUT_CHANNEL, "");
	}
	
	/**
	 * Errors from this call go through sendPendingRequest, which also drops pendingStatus.
	 */
	public void postStatus(String msg){
		if(!permissionsOk){
			sendPendingRequest(ERR_NOT_REGISTERED);
			return;
		}
		if(manager == null){
			sendPendingRequest(ERR_NOT_INITIALIZED);
			return;
		}
		activity.runOnUiThread(new PostStatusRunnable(this, msg));
	}
	
	/**
	 * Null arguments leave the earlier values in place, so the message and the link can be set
	 * separately.
	 */
	void setPendingFeed(String message, String link){
		if(message != null) pendingFeedMessage = message;
		if(link != null) pendingFeedLink = link;
	}
	
	void clearPendingRequest(){
		if(pendingStatus != null)
			pendingStatus = null;
		sendUnityMessage(CLEAR_REQUEST_CHANNEL, "");
	}
	
	/**
	 * Reports on SHARE_STATUS_CHANNEL and also ends the pending status.
	 */
	void sendPendingRequest(String message){
		if(pendingStatus != null)
			pendingStatus = null;
		sendUnityMessage(SHARE_STATUS_CHANNEL, message);
	}
	
	
	/**
	 * Null data and empty data are both reported as a failed capture.
	 */
	public void postPhoto(byte[] data, String caption){
		if(!permissionsOk){
			sendPhotoError(ERR_NOT_REGISTERED);
			return;
		}
		if(manager == null){
			sendPhotoError(ERR_NOT_INITIALIZED);
			return;
		}
		if(data == null){
			sendPhotoError("Failed to capture screen.");
			return;
		}
		if(data.length == 0){
			sendPhotoError("Failed to capture screen.");
			return;
		}
		activity.runOnUiThread(new PostPhotoRunnable(this, data, caption));
	}
	
	void clearPendingPhoto(){
		if(pendingPhotoBytes != null)
			pendingPhotoBytes = null;
		if(pendingPhotoCaption != null)
			pendingPhotoCaption = null;
		sendUnityMessage(CLEAR_PHOTO_CHANNEL, "");
	}
	
	/**
	 * Same effect as clearPendingImage: both clear the image fields and send
	 * CLEAR_SCREENSHOT_CHANNEL.
	 */
	void clearPhotoData(){
		if(pendingImageBytes != null)
			pendingImageBytes = null;
		if(pendingImageCaption != null)
			pendingImageCaption = null;
		sendUnityMessage(CLEAR_SCREENSHOT_CHANNEL, "");
	}
	
	
	void sendPhotoError(String error_msg){
		if(pendingPhotoBytes != null)
			pendingPhotoBytes = null;
		if(pendingPhotoCaption != null)
			pendingPhotoCaption = null;
		sendUnityMessage(PHOTO_ERROR_CHANNEL, error_msg);
	}
	
	/**
	 * fetchScores sends its setup errors here as well, so this channel carries both results and
	 * error texts.
	 */
	void sendDialogResult(String jsonInfo){
		sendUnityMessage(SCORE_LIST_CHANNEL, jsonInfo);
	}
	
	
	/**
	 * Rejected only when message and link are both null; either one alone may be null.
	 */
	public void sendMessageDialog(String message, String link){
		if(!permissionsOk){
			sendShareError(ERR_NOT_REGISTERED);
			return;
		}
		if(manager == null){
			sendShareError(ERR_NOT_INITIALIZED);
			return;
		}
		if(message == null && link == null){
			sendShareError("Invalid message.");
			return;
		}
		activity.runOnUiThread(new SendMessageRunnable(this, message, link));
	}
	
	public void fetchScores(){
		if(!permissionsOk){
			sendDialogResult(ERR_NOT_REGISTERED);
			return;
		}
		if(manager == null){
			sendDialogResult(ERR_NOT_INITIALIZED);
			return;
		}
		activity.runOnUiThread(new FetchScoresRunnable(this));
	}
	
	

	
	/**
	 * Drops the pending feed message and link before reporting the error.
	 */
	void sendShareError(String error_msg){
		if(pendingFeedMessage != null)
			pendingFeedMessage = null;
		if(pendingFeedLink != null)
			pendingFeedLink = null;
		sendUnityMessage(SHARE_ERROR_CHANNEL, error_msg);
	}
	
	/**
	 * Always forwards the score to Unity first. A score is posted only when there is a manager and
	 * a stored bestScore and the user's scores have loaded. If the scores have not loaded, the
	 * error clears bestScore.
	 */
	void submitScore(String score){
		sendUnityMessage(SCORE_CHANNEL, score);
		if(manager == null || bestScore == null)
			return;
		if(!manager.isScoresLoaded()){
			sendScoreError("User's best score has not yet been retrieved.");
			return;
		}
		// Ties always lose. For example, with higherScoreWins a stored 120 against 100 online is
		// posted, while 100 against 100 is rejected; in the other mode a stored 30 against 45
		// online is posted.
		if(higherScoreWins){
			if(bestScore.intValue() > manager.getUserScore()){
				manager.postScore(bestScore.intValue());
			} else {
				sendScoreError("A better score is on facebook.");
				return;
			}
		} else {
			if(bestScore.intValue() < manager.getUserScore()){
				manager.postScore(bestScore.intValue());
			} else {
				sendScoreError("A better score is on facebook.");
				return;
			}
		}
		
	}
	
	
	/**
	 * A null addressee or a missing manager does nothing and reports nothing.
	 */
	public void inviteFriend(String addressee){
		if(addressee == null)
			return;
		if(manager != null){
			manager.showInfo(addressee);
		}
	}
	
	
	public void postImage(byte[] data, String caption){
		if(!permissionsOk){
			sendImageResult(ERR_NOT_REGISTERED);
			return;
		}
		if(manager == null){
			sendImageResult(ERR_NOT_INITIALIZED);
			return;
		}
		if(data == null){
			sendImageResult("Invalid image data.");
			return;
		}
		if(data.length == 0){
			sendImageResult("Invalid image data.");
			return;
		}
		activity.runOnUiThread(new PostImageRunnable(this, data, caption));
	}
	
	void clearPendingImage(){
		if(pendingImageBytes != null)
			pendingImageBytes = null;
		if(pendingImageCaption != null)
			pendingImageCaption = null;
		sendUnityMessage(CLEAR_SCREENSHOT_CHANNEL, "");
	}
	
	/**
	 * Drops the feed fields and sends the notice on INVITE_CLEAR_CHANNEL.
	 */
	void clearPendingFeed(){
		if(pendingFeedMessage != null)
			pendingFeedMessage = null;
		if(pendingFeedLink != null)
			pendingFeedLink = null;
		sendUnityMessage(INVITE_CLEAR_CHANNEL, "");
	}
	
	
	/**
	 * Checks only for a manager, not for permissions. Nulls become empty strings and the recipient
	 * is trimmed. With an open session the invite goes out at once; otherwise it is parked, the
	 * session is reauthorized, and sendFriendsList sends it after the friends list arrives.
	 */
	public void postFeedLink(String to, String title, String message, boolean frictionless){
		if(manager == null){
			sendDialogError("Environment has not yet been initialized.");
			return;
		}
		if(to == null)
			to = "";
		if(title == null)
			title = "";
		if(message == null)
			message = "";
		to = to.trim();
		if(!manager.isSessionOpen()){
			if(pendingInviteTo != null)
				pendingInviteTo = null;
			if(pendingInviteTitle != null)
				pendingInviteTitle = null;
			if(pendingInviteMessage != null)
				pendingInviteMessage = null;
			
			// Storing an empty recipient instead of null matters, because the replay in
			// sendFriendsList runs only when this field is non-null.
			pendingInviteTo = to;
			pendingInviteTitle = title;
			pendingInviteMessage = message;
			pendingInviteFrictionless = frictionless;
			manager.reauthorize();
		} else {
			
			// An empty recipient is passed on as null.
			if(to.length() > 0)
				manager.inviteFriends(to, title, message, frictionless);
			else
				manager.inviteFriends(null, title, message, frictionless);
		}
			
	}
	
	

	
	/**
	 * Resets all four invite fields, including frictionless, and sends the notice on
	 * DELETE_CHANNEL.
	 */
	void clearPendingDialog(){
		if(pendingInviteTo != null)
			pendingInviteTo = null;
		if(pendingInviteTitle != null)
			pendingInviteTitle = null;
		if(pendingInviteMessage != null)
			pendingInviteMessage = null;
		pendingInviteFrictionless = false;
		sendUnityMessage(DELETE_CHANNEL, ""); 
	}
	
	void clearPendingDialogData(){
		if(pendingAppRequestTo != null)
			pendingAppRequestTo = null;
		if(pendingAppRequestTitle != null)
			pendingAppRequestTitle = null;
		if(pendingAppRequestMessage != null)
			pendingAppRequestMessage = null;
		if(pendingAppRequestData != null)
			pendingAppRequestData = null;
		pendingAppRequestFrictionless = false;
		sendUnityMessage(FEED_DIALOG_CLEAR_CHANNEL, ""); 
	}
	
	/**
	 * Same reset as clearPendingDialog, but it sends the error text on CLEAR_PREVIEW_CHANNEL.
	 */
	void sendDialogError(String error_msg){
		if(pendingInviteTo != null)
			pendingInviteTo = null;
		if(pendingInviteTitle != null)
			pendingInviteTitle = null;
		if(pendingInviteMessage != null)
			pendingInviteMessage = null;
		pendingInviteFrictionless = false;
		sendUnityMessage(CLEAR_PREVIEW_CHANNEL, error_msg); 
	}
	
	void sendDialogCancel(String msg){
		sendUnityMessage(ERROR_CHANNEL, msg); 
	}
	
	/**
	 * Every failed check here returns without sending any message to Unity.
	 */
	public void requestAppRequest(String gameRequestId){
		if(!permissionsOk){
			return;
		}
		if(manager == null){
			return;
		}
		if(gameRequestId == null)
			return;
		activity.runOnUiThread(new RequestAppRequestRunnable(this, gameRequestId));
	}
	
	/**
	 * Calls the manager directly on the calling thread, with no UI-thread runnable; a missing id
	 * or manager is ignored.
	 */
	public void sendRanking(String gameRequestId, int score, int ranking){
		if(gameRequestId == null)
			return;
		if(manager == null)
			return;
		manager.reportProgress(gameRequestId, score, ranking);
	}
	
	/**
	 * Stores the status that sendUserInfo later shares; null keeps the current value.
	 */
	void setPendingRequestId(String status){
		if(status != null)
			pendingStatus = status;
	}
	
	/**
	 * Never returns null: it returns an empty string when there is no manager or no user id yet.
	 */
	public String getUserId(){
		if(manager != null)
			return manager.userId != null ? manager.userId : "";
		else
			return "";
	}
	
	/**
	 * Returns an empty string without a manager; otherwise it returns whatever the manager gives.
	 */
	public String getAccessToken(){
		if(manager != null)
			return manager.getAccessToken();
		else
			return "";
	}
	
	/**
	 * Counts manager.friends, using 0 when there is none, and sends the number as text on
	 * FRIENDS_CHANNEL.
	 */
	public void sendFriendsCount(){
		int count = 0;
		if(manager != null && manager.friends != null)
			count = manager.friends.size();
		sendShareResult(String.valueOf(count));
	}
	
	/**
	 * Resets all five app-request fields and sends the error text on FEED_DIALOG_CHANNEL.
	 */
	void sendDialogFailure(String error_msg){
		if(pendingAppRequestTo != null)
			pendingAppRequestTo = null;
		if(pendingAppRequestTitle != null)
			pendingAppRequestTitle = null;
		if(pendingAppRequestMessage != null)
			pendingAppRequestMessage = null;
		if(pendingAppRequestData != null)
			pendingAppRequestData = null;
		pendingAppRequestFrictionless = false;
		sendUnityMessage(FEED_DIALOG_CHANNEL, error_msg);
	}
	
	/**
	 * Works like postFeedLink but for app requests, with an extra data field. Nulls become empty,
	 * the recipient is trimmed, and a closed session parks the request for sendFriendsList.
	 */
	public void postFeedDialog(String to, String title, String message, String data, boolean frictionless){
		if(manager == null){
			sendDialogFailure("Environment has not yet been initialized.");
			return;
		}
		if(to == null)
			to = "";
		if(title == null)
			title = "";
		if(message == null)
			message = "";
		if(data == null)
			data = "";
		to = to.trim();
		if(!manager.isSessionOpen()){
			if(pendingAppRequestTo != null)
				pendingAppRequestTo = null;
			if(pendingAppRequestTitle != null)
				pendingAppRequestTitle = null;
			if(pendingAppRequestMessage != null)
				pendingAppRequestMessage = null;
			if(pendingAppRequestData != null)
				pendingAppRequestData = null;
			
			pendingAppRequestTo = to;
			pendingAppRequestTitle = title;
			pendingAppRequestMessage = message;
			pendingAppRequestData = data;
			pendingAppRequestFrictionless = frictionless;
			
			manager.reauthorize();
		} else {
			
			if(to.length() > 0)
				manager.sendRequest(to, title, message, data, frictionless);
			else
				manager.sendRequest(null, title, message, data, frictionless);
		}
	}
	
	
	/**
	 * Checks run in order: request id, then path, then manager. A bad id is reported with an empty
	 * code; later errors carry the trimmed id. Example: id " 7 " with a null path gives
	 * "7|||Invalid graph path.".
	 */
	public void graphRequest(String requestId, String method, String path, String params){
		if(requestId == null){
			sendSecondPairResult("", "Invalid reqest ID.");
			return;
		}
		String trimmedId = requestId.trim();
		if(trimmedId.equals("")){
			sendSecondPairResult("", "Invalid reqest ID.");
			return;
		}
		if(path == null){
			sendSecondPairResult(trimmedId, "Invalid graph path.");
			return;
		}
		if(path.trim().equals("")){
			sendSecondPairResult(trimmedId, "Invalid graph path.");
			return;
		}
		
		// Because the manager is checked last, bad input is reported even before init.
		if(manager == null){
			sendSecondPairResult(trimmedId, "Environment has not yet been initialized.");
			return;
		}
		activity.runOnUiThread(new GraphRequestRunnable(this, requestId, method, path, params));
	}
	
	
	/**
	 * Joins the fields of every record built in this class; of these records, only sendFeedItem
	 * URL-encodes values first.
	 */
	static final String FIELD_SEPARATOR = "|||";
	/**
	 * Ends every record except the last in sendFriendsList: three carets followed by a newline.
	 */
	static final String RECORD_SEPARATOR = "^^^\n";
	
	/**
	 * FIELD_SEPARATOR written as a regular expression, suited to String.split; the pipes are
	 * escaped because a bare pipe means alternation.
	 */
	static final String FIELD_SEPARATOR_PATTERN = "\\|\\|\\|";
}
