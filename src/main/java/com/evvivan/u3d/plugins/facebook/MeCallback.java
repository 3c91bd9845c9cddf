/*
 * Handles the current-user response. Error code 190 sets manager.inviteOpen and clears
 * postOnLogin, and other errors go to meListener.onError. When the session is still active, a user
 * is stored as manager.me and manager.userId and passed to meListener, which in the listener role
 * forwards it to FacebookAgent.sendUserInfo.
 */
package com.evvivan.u3d.plugins.facebook;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

class MeCallback implements Request.GraphUserCallback{
	final FacebookManager manager;
	private final Session session;
	MeCallback(final FacebookManager manager, final Session session){
		this.manager = manager;
		this.session = session;
	}
	/**
	 * The manager's own listener, for results of any session.
	 */
	MeCallback(final FacebookManager manager){
		this(manager, null);
	}
	void onComplete(GraphUser user) {
		FacebookAgent.getInstance().sendUserInfo(user);
	}
	void onMeResult(GraphUser user) {
		onComplete(user);
	}
	void onError(Exception ex) {
		manager.reportSessionError(ex);
	}
	@Override
	public void onCompleted(GraphUser user, Response response) {
		if(response != null && response.getError() != null){
			
			FacebookRequestError error = response.getError();
			if(error != null && error.getErrorCode() == 190){
				//token revoked
				manager.inviteOpen = true;
				manager.postOnLogin = false;
			} else {
				manager.meListener.onError(response.getError().getException());
			}
			return;
		}
		if (user != null && session == Session.getActiveSession()) {
			manager.me = user;
			manager.userId = user.getId();
			manager.meListener.onComplete(manager.me);
			// The friends list is fetched only after the user record has been handled, and only
			// when feedRequested is false.
			if(!manager.feedRequested)
				manager.fetchFriends();
		}
		
    }
	

}
