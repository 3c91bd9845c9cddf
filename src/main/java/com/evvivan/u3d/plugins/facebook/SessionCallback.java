package com.evvivan.u3d.plugins.facebook;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Hears how each open and permission request ends. A login fetches the user; a publish permission
 * granted while postPending is set posts again whatever was parked for it.
 */
class SessionCallback implements Session.StatusCallback {
	final FacebookManager manager;

	SessionCallback(FacebookManager manager) {
		this.manager = manager;
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		if (state.isOpened() || state.isClosed())
			manager.sessionBusy = false;
		if (exception != null) {
			if (exception instanceof FacebookOperationCanceledException)
				FacebookAgent.getInstance().cancelLogin();
			else
				manager.reportSessionError(exception);
		} else if (state.isOpened()) {
			if (manager.postPending) {
				manager.postPending = false;
				repost();
			} else {
				manager.fetchMe();
			}
		}
	}

	/**
	 * Every parked value is cleared before the posts, so a post that is parked again keeps only
	 * its own.
	 */
	private void repost() {
		Integer score = manager.pendingScore;
		String achievement = manager.pendingAchievement;
		String message = manager.pendingMessage, link = manager.pendingLink;
		byte[] image = manager.pendingImage, photo = manager.pendingPhoto;
		String imageCaption = manager.pendingImageCaption, photoCaption = manager.pendingPhotoCaption;
		manager.pendingScore = null;
		manager.pendingAchievement = null;
		manager.pendingMessage = null;
		manager.pendingLink = null;
		manager.pendingImage = null;
		manager.pendingImageCaption = null;
		manager.pendingPhoto = null;
		manager.pendingPhotoCaption = null;

		if (score != null)
			manager.postScore(score.intValue());
		if (achievement != null)
			manager.shareAchievement(achievement);
		if (message != null || link != null)
			manager.shareFeed(message, link);
		if (image != null)
			manager.uploadPhoto(image, imageCaption);
		if (photo != null)
			manager.sharePhoto(photo, photoCaption);
	}
}
