/*
 * The player screen's activity. It binds to AudioService in onStart; once connected, it registers
 * PlaybackReceiver, shows the current track and picks a PlayerState from whether the service is
 * playing, paused or neither. Button clicks go through the listener classes to playerState, which
 * the receiver replaces as playback broadcasts arrive, and states call back through the
 * PlayerContext methods. While playing, a Timer copies the service position to the seek bar each
 * second, and every seek-bar change posts a time-text update. audioService is null until
 * onServiceConnected and after a disconnect, so code using it must run in between.
 */
package com.selvodex.radios;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvodex.radios.services.AudioBinder;
import com.selvodex.radios.services.AudioService;
import com.selvodex.radios.state.IdleState;
import com.selvodex.radios.state.PausedState;
import com.selvodex.radios.state.PlayerContext;
import com.selvodex.radios.state.PlayerState;
import com.selvodex.radios.state.PlayingState;
import com.selvodex.radios.state.StoppedState;
import com.selvodex.radios.track.Track;
import com.selvodex.radios.util.PlayerButtons;
import com.selvodex.radios.util.PlayerButtonsBuilder;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements ServiceConnection, SeekBar.OnSeekBarChangeListener, PlayerContext
{
   
   /**
    * Package-private so the click listeners can read it at click time; IdleState from onCreate
    * until the service connects, then replaced here and by PlaybackReceiver.
    */
   PlayerState playerState = null;
   
   /**
    * Also read directly by PlaybackReceiver, which only receives once this is set, since
    * registration happens in onServiceConnected.
    */
   AudioService audioService = null;
   
   private PlayerButtons controls = null;
   
   private TextView artistText = null;
   private TextView albumText = null;
   private TextView trackText = null;
   /**
    * Package-private because ProgressTextUpdater and ResetTimeTask write it.
    */
   TextView trackTimeText = null;
   
   private SeekBar seekBar = null;
   
   /**
    * A cancelled Timer cannot take new tasks, so showPlaying builds a fresh pair each time and
    * hideLoading cancels both.
    */
   private Timer progressTimer = null;
   private TimerTask progressTask = null;
   
   private BroadcastReceiver receiver = new PlaybackReceiver(this);
   
   private Handler handler = new MainHandler(this);
   
    final void updateProgress()
    {
	// Milliseconds to whole seconds, the unit the seek bar's max uses, e.g. 125400 ms gives 125.
	final int position = audioService.getPosition() / 1000;
	// Update progress
	seekBar.setProgress(position);
    }
    
    @Override
    public final void showPlaying()
    {
	// Cancels any running timer first so repeated calls never stack two tickers.
	try
	{
	    hideLoading();
	}
	catch(Exception ex){}
	progressTimer = new Timer();
	progressTask = new ProgressTimerTask(this);
	// Zero delay and a 1000 ms period: one update right away, then one per second.
	progressTimer.scheduleAtFixedRate(progressTask, 0, 1000);
    }
    
    public final void showTrack(Track track)
    {
	artistText.setText(track.getArtist());
	albumText.setText(track.getAlbum());
	trackText.setText(track.getTitle());
	// The cast applies before the division, so a 215000 ms duration becomes a maximum of 215
	// seconds.
	seekBar.setMax((int)track.getDuration() / 1000);
    }
    
    public final void setPlayerState(PlayerState state)
    {
	this.playerState = state;
    }
    
    @Override
    public final void hideLoading()
    {
	// Either may still be null when onStop or a seek-bar touch comes before any showPlaying.
	if (progressTask != null)
	{
		progressTask.cancel();
	}
	if (progressTimer != null)
	{
	    progressTimer.cancel();
	    // Drops the cancelled tasks from the timer's queue.
	    progressTimer.purge();
	}
    }
    
    @Override
    public final void showLoading()
    {
	// Setting progress to 0 also fires onProgressChanged; the explicit reset task sets the text to
	// 00:00 as well.
	seekBar.setProgress(0);
	handler.post(new ResetTimeTask(this));
    }
    
    
    @Override
    public final AudioService getService()
    {
	return this.audioService;
    }
    
    @Override
    public final PlayerButtons getViews()
    {
	return this.controls;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main);
		// get the three image buttons
		ImageButton prevButton = (ImageButton)this.findViewById(R.id.prevButton);
		ImageButton playButton = (ImageButton)this.findViewById(R.id.playButton);
		ImageButton nextButton = (ImageButton)this.findViewById(R.id.nextButton);
		// get text views
		artistText = (TextView)this.findViewById(R.id.artistText);
		albumText = (TextView)this.findViewById(R.id.albumText);
		trackText = (TextView)this.findViewById(R.id.trackText);
		controls = PlayerButtonsBuilder.getInstance().setPrevButton(prevButton)
						   .setNextButton(nextButton)
						   .setPlayButton(playButton)
						   .build();
		this.seekBar = (SeekBar)this.findViewById(R.id.seekBar);
		// The text that displays progress time
		this.trackTimeText = (TextView)this.findViewById(R.id.trackTime);
		// With no offset, the thumb is drawn inside the bar's bounds at both ends.
		this.seekBar.setThumbOffset(0);
		// add listeners
		playButton.setOnClickListener(new PlayClickListener(this));
		prevButton.setOnClickListener(new PrevClickListener(this));
		nextButton.setOnClickListener(new NextClickListener(this));
		this.seekBar.setOnSeekBarChangeListener(this);
		// make the background animate
		View mainView = findViewById(R.id.main);
		mainView.setBackgroundResource(R.drawable.background);
		AnimationDrawable animation = (AnimationDrawable)mainView.getBackground();
		animation.setEnterFadeDuration(1000);
		animation.setExitFadeDuration(1000);
		// The background cycles through its frames, fading one second in and one second out.
		animation.start();
		playerState = new IdleState(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		this.getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}	
		
	@Override
	protected void onDestroy()
	{
	   // Pairs with the registration in onServiceConnected and the binding in onStart. The receiver
	   // is not registered yet when the screen closes before the service has connected.
	   try
	   {
	       this.unregisterReceiver(receiver);
	   }
	   catch(IllegalArgumentException ex){}
	   this.unbindService(this);
	   // Stops the seek bar from posting further time updates to this activity once it is gone.
	   this.seekBar.setOnSeekBarChangeListener(null);
	   super.onDestroy();
	}
		
    @Override
    protected void onNewIntent(Intent intent)
    {
	super.onNewIntent(intent);
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
			case R.id.toradios:
			{
			    // Opens the radios_web string resource in whatever app handles VIEW for that URI.
			    Intent i = new Intent(Intent.ACTION_VIEW);
			    i.setData(Uri.parse(this.getString(R.string.radios_web)));
			    this.startActivity(i);
			    handled = true;
			    break;
			}
			case R.id.exit:
			{
			    this.finish();
			    RadiosApp appInstance = (RadiosApp)getApplication();
			    Context appContext = appInstance.getApplicationContext();			
			    Intent serviceIntent = new Intent();
			    serviceIntent.setClass(appContext, AudioService.class);
			    // Stops the service that RadiosApp started; the activity's binding is only dropped
			    // in onDestroy.
			    appInstance.stopService(serviceIntent);
			    handled = true;
			    break;
			}
			default:
			{
			    handled = super.onOptionsItemSelected(item);
			    break;
			}
		}
		return handled;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
	    // fromUser is ignored, so timer ticks and user drags both refresh the time text with a
	    // value in seconds.
	    handler.post(new ProgressTextUpdater(this, progress));
	}
	
    @Override
    protected void onRestart()
    {
	super.onRestart();
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
	super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onResume()
    {
	// Restarts the ticker that onStop cancelled. On a first launch the service is usually still
	// null here because binding completes later.
	if (this.audioService != null && this.audioService.isPlaying())
	{
	    this.showPlaying();
	}	
	super.onResume();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
	super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onServiceConnected(ComponentName className, IBinder rawBinder)
    {
	this.audioService = ((AudioBinder)rawBinder).getService();
	// Registered only now, so each broadcast the receiver handles finds audioService set.
	this.registerReceiver(receiver, AudioService.buildIntentFilter());
	showTrack(audioService.getCurrentTrack());
	if (audioService.isPlaying())
	{
	    this.playerState = new PlayingState(this);
	}
	else if (audioService.isPaused())
	{
	    this.playerState = new PausedState(this);
	    // No timer runs while paused, so the saved position is copied to the bar once.
	    updateProgress();
	}
	else
	{
	    this.playerState = new StoppedState(this);
	}
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0)
    {
	audioService = null;
    }

    @Override
    protected void onStart()
    {
	super.onStart();
	Context appContext = this.getApplicationContext();			
	Intent serviceIntent = new Intent();
	serviceIntent.setClass(appContext, AudioService.class);
	// BIND_AUTO_CREATE creates the service if needed; the result arrives later through
	// onServiceConnected.
	this.bindService(serviceIntent, this, BIND_AUTO_CREATE);
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
	// Stops the ticker so it does not move the thumb while the user drags it.
	this.hideLoading();
    }
	
    @Override
    protected void onStop()
    {
	this.hideLoading();
	super.onStop();
    }
	
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
	final int time = seekBar.getProgress();
	// With nothing loaded, the state is asked to start playback before seeking; either way
	// showPlaying then restarts the ticker stopped at touch start.
	if (this.audioService.isPlaying() || this.audioService.isPaused())
	{
	    this.audioService.seekTo(time);
	}
	else
	{
	    this.playerState.onPlay(this);
	    this.audioService.seekTo(time);
	}
	this.showPlaying();
    }

}
