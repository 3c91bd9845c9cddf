package com.evvivan.u3d.plugins.facebook;

/**
 * Starts a new AchievementGraphTask for the stored achievement each time it runs.
 */
class AchievementGraphRunnable implements Runnable
{

    private final String      achievement;
    final FacebookManager owner;

    AchievementGraphRunnable(FacebookManager owner, String achievement)
    {
        this.owner = owner;
        this.achievement = achievement;
    }

    @Override
    public void run()
    {
    	new AchievementGraphTask(this.owner).execute(this.achievement);
    }
}
