/*
 * Starts an asynchronous Graph GET on the request id with the active session and hands the
 * response to ConsumeRequestCallback.
 */
package com.evvivan.u3d.plugins.facebook;

import com.facebook.HttpMethod;
import com.facebook.Session;

class ConsumeRequestRunnable implements Runnable
{
    private final String           requestId;
    final FacebookManager owner;

    ConsumeRequestRunnable(FacebookManager owner, String requestId)
    {
 
        this.owner = owner;
        this.requestId = requestId;
    }

    public void run()
    {
    	Session activeSession = Session.getActiveSession();
    	// Without an open session nothing is sent and no callback runs, so the callback's
    	// pending-set removal does not happen either.
    	if((activeSession!=null)&&(activeSession.isOpened())){
	        com.facebook.Request request = new com.facebook.Request(activeSession, this.requestId, null, HttpMethod.GET, new ConsumeRequestCallback(this, this.requestId));
	        com.facebook.Request.executeBatchAsync(request);
    	}
    }
}
