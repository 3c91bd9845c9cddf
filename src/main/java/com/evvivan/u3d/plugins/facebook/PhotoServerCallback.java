package com.evvivan.u3d.plugins.facebook;

import com.facebook.Request;
import com.facebook.Response;

/**
 * Reports an uploaded image on the image channel: the id of the new photo, or the error.
 */
class PhotoServerCallback implements Request.Callback {
	final FacebookManager manager;

	PhotoServerCallback(FacebookManager manager, byte[] imageBytes, String caption) {
		this.manager = manager;
	}

	@Override
	public void onCompleted(Response response) {
		if (response.getError() != null)
			manager.reportImageError(response.getError().getException());
		else
			FacebookAgent.getInstance().sendImageResult(String.valueOf(response.getGraphObject().getProperty("id")));
	}
}
