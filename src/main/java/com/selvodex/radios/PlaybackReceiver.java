/*
 * Turns the audio service's broadcasts, matched by action string, into changes on MainActivity.
 * Start and resume give PlayingState, pause PausedState, end StoppedState, and buffering start
 * LoadingState. When buffering ends, the service is told to play; fetched metadata refreshes the
 * track display; an error shows a centred toast and sets ReadyState. Actions not listed fall
 * through the switch and are ignored.
 */
package com.selvodex.radios;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.selvodex.radios.state.LoadingState;
import com.selvodex.radios.state.PausedState;
import com.selvodex.radios.state.PlayingState;
import com.selvodex.radios.state.ReadyState;
import com.selvodex.radios.state.StoppedState;
import com.selvodex.radios.track.Track;

final class PlaybackReceiver extends BroadcastReceiver
{
    
    private MainActivity activity;
    
    PlaybackReceiver(MainActivity activity)
    {
	super();
	this.activity = activity;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent)
    {
	String action = intent.getAction();
	switch(action)
	{
	    case "com.selvodex.radios.services.PlaybackStarted":
	    {
		activity.setPlayerState(new PlayingState(activity));
		break;
	    }	    
	    case "com.selvodex.radios.services.PlaybackPaused":
	    {
		activity.setPlayerState(new PausedState(activity));
		break;
	    }	    
	    case "com.selvodex.radios.services.PlaybackResumed":
	    {
		activity.setPlayerState(new PlayingState(activity));
		break;
	    }	    
	    case "com.selvodex.radios.services.PlaybackEnded":
	    {
		activity.setPlayerState(new StoppedState(activity));
		break;
	    }
	    
	    case "com.selvodex.radios.services.BufferingStarted":
	    {
		activity.setPlayerState(new LoadingState(activity));
		break;
	    }
	    
	    case "com.selvodex.radios.services.BufferingEnded":
	    {
		// The service's own buffering-end event triggers playback; the state change follows when
		// it broadcasts PlaybackStarted.
		activity.audioService.play();
		break;
	    }	    	    
	    case "com.selvodex.radios.services.MetaDataRetrieved":
	    {
		Bundle bundle = intent.getExtras();
		Track track = (Track)bundle.getParcelable("com.selvodex.radios.services.MetaDataRetrieved");
		// Fetches for earlier tracks can finish after the user moved on, so metadata is shown only
		// for the track the service holds now.
		if (activity.audioService.getCurrentTrack().getId() == (track.getId()))
		{
		    activity.showTrack(track);
		}
		break;
	    }
	    
	    case "com.selvodex.radios.services.Error":
	    {
		Toast toast = Toast.makeText(context, "Playback error! Check your internet connectivity!", Toast.LENGTH_SHORT);
		TextView tv = (TextView) toast.getView().findViewById(android.R.id.message);
		// If the toast view has no standard message text view, the text keeps its default
		// alignment.
		if( tv != null) tv.setGravity(Gravity.CENTER);
		toast.show();
		activity.setPlayerState(new ReadyState(activity));
		break;
	    }	    
	}
    }
    
}
