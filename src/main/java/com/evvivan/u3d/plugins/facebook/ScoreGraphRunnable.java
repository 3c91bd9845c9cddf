package com.evvivan.u3d.plugins.facebook;

/**
 * Starts a new ScoreGraphTask for the stored score each time it runs.
 */
class ScoreGraphRunnable implements Runnable
{
    private final int      score;
    final FacebookManager  owner;

    ScoreGraphRunnable(FacebookManager owner, int score)
    {
        this.owner = owner;
        this.score = score;
    }

    @Override
    public void run()
    {
    	new ScoreGraphTask(this.owner).execute(this.score);
    }
}
