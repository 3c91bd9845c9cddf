/*
 * Handles the friends-list response. Error code 190 only clears manager.postOnLogin, and other
 * errors go to manager.friendsListener.onError. A non-null list is stored in manager.friends and
 * passed to friendsListener.onComplete only if this callback's session is still the active one. In
 * the listener role, onComplete forwards the list to FacebookAgent.sendFriendsList and onError
 * forwards the error to manager.reportSessionError.
 */
package com.evvivan.u3d.plugins.facebook;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.List;

class FriendsCallback implements Request.GraphUserListCallback{
	final FacebookManager manager;
	private final Session session;
	FriendsCallback(final FacebookManager manager, final Session session){
		this.manager = manager;
		this.session = session;
	}
	/**
	 * The manager's own listener, for results of any session.
	 */
	FriendsCallback(final FacebookManager manager){
		this(manager, null);
	}
	void onComplete(List<GraphUser> users) {
		FacebookAgent.getInstance().sendFriendsList(users);
	}
	void onFriendsResult(List<GraphUser> users) {
		onComplete(users);
	}
	void onError(Exception ex) {
		manager.reportSessionError(ex);
	}
	@Override
	public void onCompleted(List<GraphUser> users, Response response) {
		if(response != null && response.getError() != null){
			
			FacebookRequestError error = response.getError();
			if(error != null && error.getErrorCode() == 190){
				//token revoked
				manager.postOnLogin = false;
			} else {
				manager.friendsListener.onError(response.getError().getException());
			}
			return;
		}
		// The session comparison drops results for a session that has since been replaced.
		if (users != null && session == Session.getActiveSession()) {
			manager.friends = users;
			manager.friendsListener.onComplete(users);
		}
		
    }
	

}
