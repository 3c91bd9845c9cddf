package com.evvivan.u3d.plugins.facebook;

/**
 * Starts a new IntTaskAltAsync for the stored index each time it runs.
 */
class IntTaskAltRunnable implements Runnable
{
    private final int      index;
    final FacebookManager  owner;

    IntTaskAltRunnable(FacebookManager paramFacebookManager, int paramInt)
    {
        this.owner = paramFacebookManager;
        this.index = paramInt;
    }

    @Override
    public void run()
    {
    	new IntTaskAltAsync(this.owner).execute(new Integer[] { Integer.valueOf(this.index) });
    }
}
