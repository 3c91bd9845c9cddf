package com.evvivan.u3d.plugins.facebook;

/**
 * Starts a new IntTaskAsync for the stored index each time it runs.
 */
class IntTaskRunnable implements Runnable
{
    private final int      index;
    final FacebookManager  owner;

    IntTaskRunnable(FacebookManager paramFacebookManager, int paramInt)
    {
        this.owner = paramFacebookManager;
        this.index = paramInt;
    }

    @Override
    public void run()
    {
    	new IntTaskAsync(this.owner).execute(new Integer[] { Integer.valueOf(this.index) });
    }
}
