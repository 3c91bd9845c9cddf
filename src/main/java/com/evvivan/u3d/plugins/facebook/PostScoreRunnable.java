package com.evvivan.u3d.plugins.facebook;

/**
 * Keeps the score as the best one and submits it.
 */
class PostScoreRunnable implements Runnable {
	final FacebookAgent agent;
	private final int score;

	PostScoreRunnable(FacebookAgent agent, int score) {
		this.agent = agent;
		this.score = score;
	}

	@Override
	public void run() {
		agent.setBestScore(score);
		agent.submitScore(String.valueOf(score));
	}
}
