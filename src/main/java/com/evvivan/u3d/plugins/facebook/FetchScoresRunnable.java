package com.evvivan.u3d.plugins.facebook;

/**
 * Fetches the app's scores off the UI thread, since the request blocks, and sends them to Unity.
 * A null result was already reported by the manager.
 */
class FetchScoresRunnable implements Runnable {
	final FacebookAgent agent;

	FetchScoresRunnable(FacebookAgent agent) {
		this.agent = agent;
	}

	@Override
	public void run() {
		final FacebookManager manager = agent.manager;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String scores = manager.fetchScores();
				if (scores != null)
					agent.sendDialogResult(scores);
			}
		}).start();
	}
}
