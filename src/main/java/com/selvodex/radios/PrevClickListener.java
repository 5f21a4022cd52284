/*
 * Passes a previous-button click to the activity's current player state, read at click time.
 */
package com.selvodex.radios;

import android.view.View;

final class PrevClickListener implements View.OnClickListener
{
    
    private MainActivity activity;

    PrevClickListener(MainActivity activity)
    {
	this.activity = activity; 
    }
    
    @Override
    public final void onClick(View v)
    {
	activity.playerState.onPrevious(activity);
    }

}
