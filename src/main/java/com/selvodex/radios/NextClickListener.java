/*
 * Passes a next-button click to the activity's current player state, read at click time.
 */
package com.selvodex.radios;

import android.view.View;

final class NextClickListener implements View.OnClickListener
{

    private MainActivity activity;

    NextClickListener(MainActivity activity)
    {
	this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
	activity.playerState.onNext(activity);
    }

}
