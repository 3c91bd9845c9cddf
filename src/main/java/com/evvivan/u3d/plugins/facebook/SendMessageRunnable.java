package com.evvivan.u3d.plugins.facebook;

/**
 * Keeps the message and link as the pending feed and posts them to the feed.
 */
class SendMessageRunnable implements Runnable {
	final FacebookAgent agent;
	private final String message, link;

	SendMessageRunnable(FacebookAgent agent, String message, String link) {
		this.agent = agent;
		this.message = message;
		this.link = link;
	}

	@Override
	public void run() {
		agent.setPendingFeed(message, link);
		agent.manager.shareFeed(message, link);
	}
}
