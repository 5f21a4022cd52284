/*
 * Formats seconds as two-digit minutes and seconds for the time text, e.g. 125 gives 02:05.
 */
package com.selvodex.radios;

final class ProgressTextUpdater implements Runnable
{
    
    private MainActivity activity;
    private int progress;

    ProgressTextUpdater(MainActivity activity, int progress)
    {
	this.activity = activity;
	this.progress = progress; 
    }

    @Override
    public final void run()
    {
	final int seconds = progress % 60;
	final int minutes = progress / 60;
	final String secondsText = seconds > 9 ? "" + seconds : "0" + seconds;
	// Minutes above 99 keep all their digits, so 6000 seconds shows as 100:00.
	final String minutesText = minutes > 9 ? "" + minutes : "0" + minutes;
	activity.trackTimeText.setText(minutesText + ":" + secondsText);
    }

}
