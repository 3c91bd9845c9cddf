package com.evvivan.u3d.plugins.facebook;

import android.widget.Toast;

/**
 * Shows msg in a short toast. Must run on the UI thread.
 */
class ToastRunnable implements Runnable {
	final FacebookManager manager;
	private final String msg;

	ToastRunnable(FacebookManager manager, String msg) {
		this.manager = manager;
		this.msg = msg;
	}

	@Override
	public void run() {
		Toast.makeText(manager.activity, msg, Toast.LENGTH_SHORT).show();
	}
}
