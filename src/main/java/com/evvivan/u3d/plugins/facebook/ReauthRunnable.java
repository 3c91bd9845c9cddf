/*
 * Requests publish permissions for the session only while manager.postOnLogin is set, and clears
 * the flag first so one setting triggers at most one request.
 */
package com.evvivan.u3d.plugins.facebook;

import com.facebook.Session;

class ReauthRunnable implements Runnable{
	final ReauthDelayRunnable parent;
	private final Session session;
	
	ReauthRunnable(final ReauthDelayRunnable self, final Session session){
		this.parent = self;
		this.session = session;
	}
	@Override
	public void run() {
		if(parent.manager.postOnLogin){
			parent.manager.postOnLogin = false;
			parent.manager.requestPublishPermissions(session);
			
		}
	}

}
