package com.evvivan.u3d.plugins.facebook;

import com.facebook.Request;
import com.facebook.Response;

/**
 * Reports a feed post: an error on the share error channel, otherwise the pending feed is cleared.
 */
class FeedCallback implements Request.Callback {
	final FacebookManager manager;

	FeedCallback(FacebookManager manager, String message, String link) {
		this.manager = manager;
	}

	@Override
	public void onCompleted(Response response) {
		if (response.getError() != null)
			manager.reportShareError(response.getError().getException());
		else
			FacebookAgent.getInstance().clearPendingFeed();
	}
}
