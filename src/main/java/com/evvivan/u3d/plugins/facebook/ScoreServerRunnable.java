package com.evvivan.u3d.plugins.facebook;

/**
 * Starts a new ScoreServerTask for the stored score each time it runs.
 */
class ScoreServerRunnable implements Runnable
{
    private final int      score;
    final FacebookManager  owner;

    ScoreServerRunnable(FacebookManager owner, int score)
    {
        this.owner = owner;
        this.score = score;
    }

    @Override
    public void run()
    {
    	new ScoreServerTask(this.owner).execute(this.score);
    }
}
