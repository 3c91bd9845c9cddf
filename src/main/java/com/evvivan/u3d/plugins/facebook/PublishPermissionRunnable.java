/*
 * Asks for publish permissions on an open session that lacks any of
 * FacebookManager.publishPermissions. It sets postPending before asking, so later runs return at
 * once. The result arrives through manager.sessionCallback with FacebookManager.requestCode.
 */
package com.evvivan.u3d.plugins.facebook;

import com.facebook.Session;
import com.facebook.internal.Utility;

class PublishPermissionRunnable implements Runnable{
	final FacebookManager manager;
	private final Session session;
	
	PublishPermissionRunnable(final FacebookManager self, final Session session){
		this.manager = self;
		this.session = session;
	}
	@Override
	public void run() {
		if(manager.postPending){
			return;
		}
		if(session == null)
			return;
		if(!session.isOpened())
			return;
		// Nothing is requested when the session already holds every publish permission.
		if(!Utility.isSubset(FacebookManager.publishPermissions, session.getPermissions())){
			manager.postPending = true;
			Session.NewPermissionsRequest newPermissionsRequest =
					new Session.NewPermissionsRequest(manager.activity, FacebookManager.publishPermissions);
			newPermissionsRequest.setCallback(manager.sessionCallback);
			// request code of the publish permission request
			newPermissionsRequest.setRequestCode(FacebookManager.requestCode);
			session.requestNewPublishPermissions(newPermissionsRequest);
			
		}
	}

}
