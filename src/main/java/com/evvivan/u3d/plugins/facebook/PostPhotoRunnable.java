/*
 * Carries one photo share from FacebookAgent to its manager, holding the bytes and caption until
 * the runnable is run.
 */
package com.evvivan.u3d.plugins.facebook;

/**
 * Keeps the photo as pending and shares it.
 */
class PostPhotoRunnable implements Runnable {
	final FacebookAgent agent;
	private final byte[] data;
	private final String caption;

	PostPhotoRunnable(FacebookAgent agent, byte[] data, String caption) {
		this.agent = agent;
		this.data = data;
		this.caption = caption;
	}

	@Override
	public void run() {
		// Recorded first, so the pending photo exists before PhotoCallback can clear it.
		agent.setPendingPhoto(data, caption);
		agent.manager.sharePhoto(data, caption);
	}
}
