package com.evvivan.u3d.plugins.facebook;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphObject;

/**
 * Sends a Graph request for Unity, and the answer's JSON, or its error message, back with the
 * trimmed request id.
 */
class GraphRequestRunnable implements Runnable, Request.Callback {
	final FacebookAgent agent;
	private final String requestId, method, path, params;

	GraphRequestRunnable(FacebookAgent agent, String requestId, String method, String path, String params) {
		this.agent = agent;
		this.requestId = requestId;
		this.method = method;
		this.path = path;
		this.params = params;
	}

	@Override
	public void run() {
		agent.manager.graphRequest(requestId, method, path, params, this);
	}

	@Override
	public void onCompleted(Response response) {
		agent.sendSecondPairResult(requestId.trim(), answer(response));
	}

	/**
	 * The error message of a failed request, otherwise the JSON that came back.
	 */
	static String answer(Response response) {
		if (response.getError() != null)
			return response.getError().getErrorMessage();
		GraphObject graphObject = response.getGraphObject();
		return graphObject == null ? "" : graphObject.getInnerJSONObject().toString();
	}
}
