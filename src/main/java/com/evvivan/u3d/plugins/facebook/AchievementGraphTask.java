package com.evvivan.u3d.plugins.facebook;

/**
 * Same as AchievementServerTask, but the achievement goes to the Graph with the app access token.
 */
class AchievementGraphTask extends AchievementServerTask {

	AchievementGraphTask(FacebookManager owner) {
		super(owner);
	}

	@Override
	protected String doInBackground(String... params) {
		return owner.postAchievementGraph(params[0]);
	}
}
