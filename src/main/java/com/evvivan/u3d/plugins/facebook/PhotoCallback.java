package com.evvivan.u3d.plugins.facebook;

import com.facebook.Request;
import com.facebook.Response;

/**
 * Reports a shared photo: an error on the photo error channel, otherwise the pending photo is
 * cleared.
 */
class PhotoCallback implements Request.Callback {
	final FacebookManager manager;

	PhotoCallback(FacebookManager manager, byte[] imageBytes, String caption) {
		this.manager = manager;
	}

	@Override
	public void onCompleted(Response response) {
		if (response.getError() != null)
			manager.reportPhotoError(response.getError().getException());
		else
			FacebookAgent.getInstance().clearPendingPhoto();
	}
}
