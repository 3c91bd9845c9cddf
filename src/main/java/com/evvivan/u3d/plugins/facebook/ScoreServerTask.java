package com.evvivan.u3d.plugins.facebook;

import android.os.AsyncTask;

/**
 * Posts a score to the game's score server in the background. The answer goes to Unity as
 * score|||answer, and no answer as "Failed to post score.".
 */
class ScoreServerTask extends AsyncTask<Integer, Void, String> {
	final FacebookManager owner;

	ScoreServerTask(FacebookManager owner) {
		this.owner = owner;
	}

	@Override
	protected String doInBackground(Integer... params) {
		return owner.postScoreToServer(params[0].intValue());
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			FacebookAgent.getInstance().sendScoreError("Failed to post score.");
		} else {
			// The result is answer|||score.
			String[] parts = result.split(FacebookAgent.FIELD_SEPARATOR_PATTERN);
			FacebookAgent.getInstance().sendPairResult(parts[parts.length - 1], parts[0]);
		}
	}
}
