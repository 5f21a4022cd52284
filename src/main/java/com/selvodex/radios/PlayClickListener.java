/*
 * Passes a play-button click to the activity's current player state, read at click time.
 */
package com.selvodex.radios;

import android.view.View;

final class PlayClickListener implements View.OnClickListener
{

    private MainActivity activity;
    
    PlayClickListener(MainActivity activity)
    {
	this.activity = activity;
    }
    
    @Override
    public final void onClick(View v)
    {
	activity.playerState.onPlay(activity);
    }

}
