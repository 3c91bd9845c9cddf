package com.evvivan.u3d.plugins.facebook;

import android.os.AsyncTask;

/**
 * Posts an achievement to the game's achievement server in the background. Any answer clears the
 * pending request; no answer is reported as "Failed to post achievement.".
 */
class AchievementServerTask extends AsyncTask<String, Void, String> {
	final FacebookManager owner;

	AchievementServerTask(FacebookManager owner) {
		this.owner = owner;
	}

	@Override
	protected String doInBackground(String... params) {
		return owner.postAchievementServer(params[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null)
			FacebookAgent.getInstance().sendPendingRequest("Failed to post achievement.");
		else
			FacebookAgent.getInstance().clearPendingRequest();
	}
}
