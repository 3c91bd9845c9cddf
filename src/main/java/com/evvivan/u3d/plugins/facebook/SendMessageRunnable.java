package com.evvivan.u3d.plugins.facebook;

/**
 * Keeps the message as the pending feed and posts it to the feed.
 */
class SendMessageRunnable implements Runnable {
	final FacebookAgent agent;
	private final String addressees, message;

	SendMessageRunnable(FacebookAgent agent, String addressees, String message) {
		this.agent = agent;
		this.addressees = addressees;
		this.message = message;
	}

	@Override
	public void run() {
		agent.setPendingFeed(addressees, message);
		agent.session.shareFeed(addressees, message);
	}
}
