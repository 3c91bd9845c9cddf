package com.evvivan.u3d.plugins.facebook;

/**
 * Opens the session. Built by FacebookAgent, it takes the agent's manager when it runs, and does
 * nothing if init has not made one.
 */
class LoginRunnable implements Runnable {
	final FacebookAgent agent;
	final FacebookManager manager;

	LoginRunnable(FacebookAgent agent) {
		this.agent = agent;
		this.manager = null;
	}

	LoginRunnable(FacebookManager manager) {
		this.agent = null;
		this.manager = manager;
	}

	@Override
	public void run() {
		FacebookManager target = manager != null ? manager : agent.manager;
		if (target != null)
			target.openSession();
	}
}
