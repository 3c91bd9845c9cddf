/*
 * Schedules a ReauthRunnable for the same session on manager.handler after 2000 milliseconds; with
 * no handler, nothing is scheduled.
 */
package com.evvivan.u3d.plugins.facebook;

import com.facebook.Session;

class ReauthDelayRunnable implements Runnable{
	final FacebookManager manager;
	private final Session session;
	
	ReauthDelayRunnable(final FacebookManager manager, final Session session){
		this.manager = manager;
		this.session = session;
	}
	@Override
	public void run() {
		if(manager.handler != null)
			manager.handler.postDelayed( new ReauthRunnable(this, session), 2000L);
	}

}
