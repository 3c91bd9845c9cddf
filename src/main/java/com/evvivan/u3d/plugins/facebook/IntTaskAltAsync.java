package com.evvivan.u3d.plugins.facebook;

/**
 * Same as IntTaskAsync, but the score goes to the Graph with the app access token.
 */
class IntTaskAltAsync extends IntTaskAsync {

	IntTaskAltAsync(FacebookManager owner) {
		super(owner);
	}

	@Override
	protected String doInBackground(Integer... params) {
		return owner.submitScore(params[0].intValue());
	}
}
