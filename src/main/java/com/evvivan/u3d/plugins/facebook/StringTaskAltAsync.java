package com.evvivan.u3d.plugins.facebook;

/**
 * Same as StringTaskAsync, but the achievement goes to the Graph with the app access token.
 */
class StringTaskAltAsync extends StringTaskAsync {

	StringTaskAltAsync(FacebookManager owner) {
		super(owner);
	}

	@Override
	protected String doInBackground(String... params) {
		return owner.postAchievementGraph(params[0]);
	}
}
