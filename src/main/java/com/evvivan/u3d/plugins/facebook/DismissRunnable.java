package com.evvivan.u3d.plugins.facebook;

/**
 * Dismisses the open web dialog, if any, and drops it.
 */
class DismissRunnable implements Runnable {
	final FacebookManager manager;

	DismissRunnable(FacebookManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		if (manager.webDialog != null) {
			manager.webDialog.dismiss();
			manager.webDialog = null;
		}
	}
}
