/*
 * Runnable that sets the time text to 00:00; showLoading posts it.
 */
package com.selvodex.radios;

final class ResetTimeTask implements Runnable
{

    private MainActivity activity;
    
    ResetTimeTask(MainActivity activity)
    {
	this.activity = activity;
    }

    @Override
    public final void run()
    {
	activity.trackTimeText.setText("00:00");
    }

}
