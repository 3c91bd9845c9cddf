package com.evvivan.u3d.plugins.facebook;

/**
 * Starts a new StringTaskAltAsync for the stored request id each time it runs.
 */
class StringTaskAltRunnable implements Runnable
{

    private final String      requestId;
    final FacebookManager owner;

    StringTaskAltRunnable(FacebookManager paramFacebookManager, String paramString)
    {
        this.owner = paramFacebookManager;
        this.requestId = paramString;
    }

    @Override
    public void run()
    {
    	new StringTaskAltAsync(this.owner).execute(new String[] { this.requestId });
    }
}
