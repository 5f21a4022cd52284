/*
 * Timer task that copies the service position to the seek bar on each tick.
 */
package com.selvodex.radios;

import java.util.TimerTask;

final class ProgressTimerTask extends TimerTask
{
    
    private MainActivity activity;
    
    ProgressTimerTask(MainActivity activity)
    {
	super();
	this.activity = activity;
    }	
	
    @Override
    public final void run()
    {
	activity.updateProgress();
    }
    
}
