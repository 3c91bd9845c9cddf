/*
 * Carries one image upload from FacebookAgent to its manager, holding the bytes and caption until
 * the runnable is run.
 */
package com.evvivan.u3d.plugins.facebook;

/**
 * Keeps the image as pending and uploads it.
 */
class PostImageRunnable implements Runnable {
	final FacebookAgent agent;
	private final byte[] data;
	private final String caption;

	PostImageRunnable(FacebookAgent agent, byte[] data, String caption) {
		this.agent = agent;
		this.data = data;
		this.caption = caption;
	}

	@Override
	public void run() {
		// Recorded first, so the pending image exists before the upload can answer.
		agent.setPendingPhotoData(data, caption);
		agent.manager.uploadPhoto(data, caption);
	}
}
