package com.evvivan.u3d.plugins.facebook;

/**
 * Starts a new StringTaskAsync for the stored request id each time it runs.
 */
class StringTaskRunnable implements Runnable
{

    private final String      requestId;
    final FacebookManager owner;

    StringTaskRunnable(FacebookManager paramFacebookManager, String paramString)
    {
        this.owner = paramFacebookManager;
        this.requestId = paramString;
    }

    @Override
    public void run()
    {
    	
    	new StringTaskAsync(this.owner).execute(new String[] { this.requestId });
    }
}
