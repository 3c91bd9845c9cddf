package com.evvivan.u3d.plugins.facebook;

/**
 * Keeps msg as the pending status and shares it as an achievement.
 */
class PostStatusRunnable implements Runnable {
	final FacebookAgent agent;
	private final String msg;

	PostStatusRunnable(FacebookAgent agent, String msg) {
		this.agent = agent;
		this.msg = msg;
	}

	@Override
	public void run() {
		agent.setPendingRequestId(msg);
		agent.manager.shareAchievement(msg);
	}
}
