/*
 * Handles taps on the playback notification by mapping the button id stored in the intent extras
 * to calls on the running AudioService. The service is reached through peekService, which returns
 * the binder of an already-running service and never starts one. Previous and next move the track
 * and then prepare its stream. Play toggles between resume, start and pause. The icon brings
 * MainActivity forward.
 */
package com.selvodex.radios.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.selvodex.radios.MainActivity;
import com.selvodex.radios.R;
import com.selvodex.radios.services.AudioBinder;
import com.selvodex.radios.services.AudioService;

public class NotificationReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    Bundle bundle = intent.getExtras();
    int notificationIdx = bundle.getInt("com.selvodex.radios.services.NotificationAction");
    
    Intent i = new Intent();
    i.setClass(context, AudioService.class);
    IBinder peek = peekService(context, i);
    AudioBinder binder = (AudioBinder)peek;
    AudioService audioService = binder.getService();
    
    // An errored service first replays its current track before the button's own action runs.
    if (audioService.isError()) {
      audioService.playCurrent();
    }
    
    switch (notificationIdx) {
      case R.id.prevButton2:
        audioService.previous();
        audioService.prepareStream();
        break;
      // Paused resumes, idle starts streaming the current track, and playing pauses.
      case R.id.playButton2:
        if (audioService.isPaused()) {
          audioService.resume();
        } else if (!audioService.isPlaying()) {
          audioService.prepareStream();
        } else {
          audioService.pause();
        }
        break;
      case R.id.nextButton2:
        audioService.next();
        audioService.prepareStream();
        break;
      case R.id.notificationicon: 
        Intent notificationIntent = new Intent();
        notificationIntent.setClass(context, MainActivity.class);
        // NEW_TASK is required to start an activity from a receiver's context; REORDER_TO_FRONT
        // reuses an existing MainActivity instead of stacking a new one.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(notificationIntent);
        // Collapses the notification shade so the activity is visible.
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        break;
      default:
        break;
    }
  }
}
