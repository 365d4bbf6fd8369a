/*
 * Repeats a Runnable at a fixed interval on the Handler of the thread that built the object. Call
 * start and stop from that thread. The first run comes one interval after start. Each run re-posts
 * itself only while running stays true. reschedule removes any pending post before adding one, so
 * repeated start calls never stack up duplicate posts.
 */
package com.qualera.gen;

import android.os.Handler;

public class PeriodicTask{
    Handler handler;
    int intervalMillis = 1000;
    boolean running = false;
    Runnable task = null;

    public PeriodicTask(final Runnable action, int intervalMillis)
    {
        this.intervalMillis = intervalMillis;
        handler = new Handler();
        task = new Runnable()
        {
            @Override
            public void run()
            {
                // A post that fires after stop does nothing. Checking again after the action lets
                // the action itself stop the cycle.
                if(! running)
                    return;
                action.run();
                if( running )
                    handler.postDelayed(task, PeriodicTask.this.intervalMillis);
            }
        };
    }

    private void reschedule()
    {
        handler.removeCallbacks(task);
        // An interval of zero or below schedules nothing, so start does not run the task.
        if( running && intervalMillis > 0 )
            handler.postDelayed(task, intervalMillis);
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running)
    {
        this.running = running;
        reschedule();
    }

    public void start()
    {
        setRunning(true);
    }

    public void stop()
    {
        setRunning(false);
    }
}
