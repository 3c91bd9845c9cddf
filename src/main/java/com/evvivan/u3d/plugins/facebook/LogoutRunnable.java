package com.evvivan.u3d.plugins.facebook;

/**
 * Closes the session and forgets its state, then tells Unity.
 */
class LogoutRunnable implements Runnable {
	final FacebookAgent agent;

	LogoutRunnable(FacebookAgent agent) {
		this.agent = agent;
	}

	@Override
	public void run() {
		agent.manager.reset();
		agent.clearBestScore();
	}
}
