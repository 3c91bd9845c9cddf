package com.evvivan.u3d.plugins.facebook;

import android.os.Handler;

/**
 * Creates the manager's handler. It runs on the UI thread, so delayed work posted to the handler
 * runs there too.
 */
class InitRunnable implements Runnable {
	final FacebookManager manager;

	InitRunnable(FacebookManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.handler = new Handler();
	}
}
