package com.evvivan.u3d.plugins.facebook;

/**
 * Fetches the user, and then the friends. Nothing happens before init.
 */
class FetchMeRunnable implements Runnable {
	final FacebookAgent agent;

	FetchMeRunnable(FacebookAgent agent) {
		this.agent = agent;
	}

	@Override
	public void run() {
		if (agent.manager != null)
			agent.manager.fetchMe();
	}
}
