package com.evvivan.u3d.plugins.facebook;

import com.facebook.Request;
import com.facebook.Response;

/**
 * Posts a score and its ranking to the Graph object requestId, and sends the answer, or its error
 * message, to Unity with the id.
 */
class ProgressRunnable implements Runnable, Request.Callback {
	final FacebookManager manager;
	private final String requestId;
	private final int score, ranking;

	ProgressRunnable(FacebookManager manager, String requestId, int score, int ranking) {
		this.manager = manager;
		this.requestId = requestId;
		this.score = score;
		this.ranking = ranking;
	}

	@Override
	public void run() {
		manager.graphRequest(requestId, "POST", requestId, "score=" + score + "&ranking=" + ranking, this);
	}

	@Override
	public void onCompleted(Response response) {
		FacebookAgent.getInstance().sendRequest(requestId, GraphRequestRunnable.answer(response));
	}
}
