package com.evvivan.u3d.plugins.facebook;

/**
 * Same as ScoreServerTask, but the score goes to the Graph with the app access token.
 */
class ScoreGraphTask extends ScoreServerTask {

	ScoreGraphTask(FacebookManager owner) {
		super(owner);
	}

	@Override
	protected String doInBackground(Integer... params) {
		return owner.submitScore(params[0].intValue());
	}
}
