package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's session. Opening it, or asking it for new permissions, logs in
 * through the Graph (dialog/oauth) as the user that the Graph has signed in and is granted the
 * permissions asked for; the callbacks then hear OPENED (or OPENED_TOKEN_UPDATED) on the main
 * thread. With nobody signed in the login fails as cancelled. There is no login activity.
 */
public class Session {

	/** The Graph's error code for a login that the user did not complete. */
	private static final int LOGIN_CANCELLED = 4201;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {
		private String applicationId;

		public Builder(Context context) {
		}

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		public Session build() {
			return new Session(applicationId);
		}
	}

	/** What a login asks for, and who hears how it ended. */
	public static class AuthorizationRequest {
		List<String> permissions = Collections.emptyList();
		StatusCallback callback;

		public AuthorizationRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public AuthorizationRequest setRequestCode(int requestCode) {
			return this;
		}
	}

	public static class OpenRequest extends AuthorizationRequest {

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
			return this;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			if (permissions != null) this.permissions = permissions;
			return this;
		}
	}

	public static class NewPermissionsRequest extends AuthorizationRequest {

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			if (permissions != null) this.permissions = permissions;
		}
	}

	private static Session activeSession;

	private final String applicationId;
	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private final List<String> permissions = new ArrayList<String>();
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	private Session(String applicationId) {
		this.applicationId = applicationId;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void openForRead(OpenRequest openRequest) {
		authorize(openRequest);
	}

	public void openForPublish(OpenRequest openRequest) {
		authorize(openRequest);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
		authorize(newPermissionsRequest);
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		permissions.clear();
		state = SessionState.CLOSED;
	}

	/** No login activity runs in the stand-in, so no result is ever its own. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void authorize(AuthorizationRequest request) {
		if (request.callback != null && !callbacks.contains(request.callback)) callbacks.add(request.callback);
		final boolean reauthorizing = isOpened();
		if (!reauthorizing) state = SessionState.OPENING;

		Bundle params = new Bundle();
		params.putString("client_id", applicationId);
		params.putString("scope", String.join(",", request.permissions));
		// An open session sends its token, so the Graph adds the permissions to it.
		Request.executeBatchAsync(new Request(this, "dialog/oauth", params, HttpMethod.GET, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				Exception exception = null;
				FacebookRequestError error = response.getError();
				if (error == null) {
					JSONObject answer = response.getGraphObject().getInnerJSONObject();
					accessToken = answer.optString("access_token");
					permissions.clear();
					JSONArray granted = answer.optJSONArray("permissions");
					for (int i = 0; granted != null && i < granted.length(); i++) {
						permissions.add(granted.optString(i));
					}
					state = reauthorizing ? SessionState.OPENED_TOKEN_UPDATED : SessionState.OPENED;
				} else {
					exception = error.getErrorCode() == LOGIN_CANCELLED
							? new FacebookOperationCanceledException(error.getErrorMessage())
							: error.getException();
					if (!reauthorizing) state = SessionState.CLOSED_LOGIN_FAILED;
				}
				for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
					callback.call(Session.this, state, exception);
				}
			}
		}));
	}
}
