package com.evvivan.u3d.plugins.facebook;

/**
 * Fetches the app request gameRequestId, which is deleted once it has been sent to Unity.
 */
class RequestAppRequestRunnable implements Runnable {
	final FacebookAgent agent;
	private final String gameRequestId;

	RequestAppRequestRunnable(FacebookAgent agent, String gameRequestId) {
		this.agent = agent;
		this.gameRequestId = gameRequestId;
	}

	@Override
	public void run() {
		new ConsumeRequestRunnable(agent.manager, gameRequestId).run();
	}
}
