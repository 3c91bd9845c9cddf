package com.evvivan.u3d.plugins.facebook;

/**
 * Starts a new AchievementServerTask for the stored achievement each time it runs.
 */
class AchievementServerRunnable implements Runnable
{

    private final String      achievement;
    final FacebookManager owner;

    AchievementServerRunnable(FacebookManager owner, String achievement)
    {
        this.owner = owner;
        this.achievement = achievement;
    }

    @Override
    public void run()
    {
    	
    	new AchievementServerTask(this.owner).execute(this.achievement);
    }
}
