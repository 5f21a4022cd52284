/*
 * Background service that owns the MediaPlayer, takes tracks from a TrackSelector and tells the UI
 * what happens through broadcasts whose actions buildIntentFilter lists. A track goes through
 * loadTrack (reset and set its source), then prepareStream (asynchronous buffering, ending in
 * onPrepared or onError), then play, which starts playback and moves the service to the
 * foreground. The notification object is shared: buildNotification fills it the first time play
 * succeeds, and until then updateNotification and prepareStream leave it alone. When a track ends,
 * onCompletion advances and buffers the next track but does not start it.
 */
package com.selvodex.radios.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.selvodex.radios.MainActivity;
import com.selvodex.radios.R;
import com.selvodex.radios.RadiosApp;
import com.selvodex.radios.playlist.TrackSelector;
import com.selvodex.radios.metadata.MetadataListener;
import com.selvodex.radios.track.Track;
import com.selvodex.radios.util.NotificationReceiver;
import com.selvodex.radios.util.TrackDatabase;

import java.io.IOException;

public class AudioService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MetadataListener {
    /**
     * Returned by onBind so bound clients can reach this instance through AudioBinder.getService.
     */
    private final IBinder binder = new AudioBinder(this);
    private Track currentTrack;
    /**
     * Registered for call-state changes in onCreate and removed again in onDestroy.
     */
    private PhoneStateListener callListener = new CallStateListener(this);
    private String baseUrl;
    private TrackSelector trackSource = null;
    private TrackDatabase database = null;
    private MediaPlayer player;
    /**
     * MediaPlayer reports only whether it is playing, so this flag is what tells a paused player
     * from a stopped one, for seekTo and isPaused.
     */
    private boolean paused = false;
    /**
     * Set by onError and cleared only by playCurrent.
     */
    private boolean error = false;
    /**
     * Package-private so CallStateListener can set it when it pauses for a ringing call and clear
     * it after resuming.
     */
    boolean resumeAfterCall = false;
    /**
     * Starts without a contentView, which is what keeps the notification updates below from
     * posting anything before play has succeeded once.
     */
    private Notification notification = new Notification();

    /**
     * Re-posts under id 1234, the same id play passes to startForeground, so the foreground
     * notification is replaced rather than duplicated.
     */
    private void updateNotification(boolean playing) {
        if (this.notification.contentView != null) {
            this.notification.contentView.setImageViewResource(R.id.playButton2, playing? R.drawable.stop : R.drawable.play2);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1234, this.notification);
        }
    }

    /**
     * Covers all eight actions this service broadcasts, so a receiver registered with it hears
     * each state change.
     */
    public static IntentFilter buildIntentFilter() {
        IntentFilter mainFilter = new IntentFilter();
        mainFilter.addAction("com.selvodex.radios.services.BufferingStarted");
        mainFilter.addAction("com.selvodex.radios.services.BufferingEnded");
        mainFilter.addAction("com.selvodex.radios.services.PlaybackStarted");
        mainFilter.addAction("com.selvodex.radios.services.PlaybackEnded");
        mainFilter.addAction("com.selvodex.radios.services.Error");
        mainFilter.addAction("com.selvodex.radios.services.MetaDataRetrieved");
        mainFilter.addAction("com.selvodex.radios.services.PlaybackPaused");
        mainFilter.addAction("com.selvodex.radios.services.PlaybackResumed");
        return mainFilter;
    }

    /**
     * reset returns the player to its idle state so setDataSource is allowed for any earlier
     * state; nothing is prepared here, so prepareStream must follow before play. On an IOException
     * the player is left without a source.
     */
    private void loadTrack(Track track) {
        this.currentTrack = track;
        this.player.reset();
        this.paused = false;
        // The track URL is appended to baseUrl with no separator added, so base "B/" and track "x"
        // give "B/x".
        String source = this.baseUrl + this.currentTrack.getUrl();
        this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            this.player.setDataSource(source);
        } catch (IOException ioex) {
            ioex.printStackTrace();
        }
    }

    /**
     * Fills the shared notification in place. All four click intents share one action and differ
     * only in the extra carrying the button id; PendingIntent matching ignores extras, so the
     * distinct request codes 1, 2, 3 and 5 are what keep them from collapsing into one.
     */
    private Notification buildNotification() {
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notifcation_layout_pause);
        // Ongoing and no-clear flags keep the user from swiping the notification away while it
        // stands for the foreground service.
        this.notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE;
        this.notification.icon = R.drawable.iconradios;
        this.notification.contentView = views;
        Intent playIntent = new Intent(this, NotificationReceiver.class);
        playIntent.setAction("com.selvodex.radios.services.NotificationAction");
        playIntent.putExtra("com.selvodex.radios.services.NotificationAction", R.id.playButton2);
        views.setOnClickPendingIntent(R.id.playButton2, PendingIntent.getBroadcast(this, 1, playIntent, 0));
        Intent nextIntent = new Intent(this, NotificationReceiver.class);
        nextIntent.setAction("com.selvodex.radios.services.NotificationAction");
        nextIntent.putExtra("com.selvodex.radios.services.NotificationAction", R.id.nextButton2);
        views.setOnClickPendingIntent(R.id.nextButton2, PendingIntent.getBroadcast(this, 2, nextIntent, 0));
        Intent prevIntent = new Intent(this, NotificationReceiver.class);
        prevIntent.setAction("com.selvodex.radios.services.NotificationAction");
        prevIntent.putExtra("com.selvodex.radios.services.NotificationAction", R.id.prevButton2);
        views.setOnClickPendingIntent(R.id.prevButton2, PendingIntent.getBroadcast(this, 3, prevIntent, 0));
        Intent iconIntent = new Intent(this, NotificationReceiver.class);
        iconIntent.setAction("com.selvodex.radios.services.NotificationAction");
        iconIntent.putExtra("com.selvodex.radios.services.NotificationAction", R.id.notificationicon);
        views.setOnClickPendingIntent(R.id.notificationicon, PendingIntent.getBroadcast(this, 5, iconIntent, 0));
        // Tapping the body of the notification opens MainActivity.
        this.notification.contentIntent = PendingIntent.getActivity(this, 6, new Intent(this, MainActivity.class), 0);
        return this.notification;
    }

    public final int getPosition() {
        // The position is in milliseconds, while seekTo takes seconds.
        return this.player.getCurrentPosition();
    }

    /**
     * Seconds are checked against the duration in whole seconds and then scaled to milliseconds:
     * with a duration of 185400 ms, 185 is the largest accepted value and seeks to 185000.
     * Out-of-range values and calls when neither playing nor paused are ignored.
     */
    public final void seekTo(int seconds) {
        if ((this.player.isPlaying() || this.paused) && seconds >= 0 && seconds <= this.player.getDuration() / 1000) {
            this.player.seekTo(seconds * 1000);
        }
    }

    @Override
    public final void onMetadataRetrieved(Track updated) {
        if (this.currentTrack.getId() == updated.getId()) {
            this.currentTrack = updated;
        }
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.selvodex.radios.services.MetaDataRetrieved");
        // The track goes in as a Parcelable extra under the action's own name.
        broadcastIntent.putExtra("com.selvodex.radios.services.MetaDataRetrieved", updated);
        sendBroadcast(broadcastIntent);
    }

    /**
     * BufferingStarted is broadcast before buffering begins; the end arrives later through
     * onPrepared or onError.
     */
    public final void prepareStream() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.selvodex.radios.services.BufferingStarted");
        sendBroadcast(broadcastIntent);
        try {
            if (this.notification.contentView != null) {
                this.notification.contentView.setImageViewResource(R.id.playButton2, R.drawable.play1_90);
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1234, this.notification);
            }
            // Throws IllegalStateException if the player is not in a state that allows preparing,
            // for example after a failed setDataSource; the catch turns that into an Error
            // broadcast and restores the play icon.
            this.player.prepareAsync();
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
            Intent errorIntent = new Intent();
            errorIntent.setAction("com.selvodex.radios.services.Error");
            sendBroadcast(errorIntent);
            updateNotification(false);
        }
    }

    /**
     * The notification is rebuilt and the service promoted to the foreground only when the player
     * actually reports playing after start.
     */
    public final boolean play() {
        try {
            this.player.start();
            this.paused = false;
            Intent playbackIntent = new Intent();
            playbackIntent.setAction("com.selvodex.radios.services.PlaybackStarted");
            sendBroadcast(playbackIntent);
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        } finally {
            // Always reports the player's actual state, even if starting failed
            boolean playing = this.player.isPlaying();
            if (playing) {
                this.notification = buildNotification();
                // Same id 1234 that updateNotification re-posts under.
                startForeground(1234, this.notification);
                updateNotification(true);
            }
            return playing;
        }
    }

    public final boolean isError() {
        return this.error;
    }

    /**
     * Unlike play, the notification is not rebuilt, so the icon changes only if play has filled
     * the notification before.
     */
    public final boolean resume() {
        try {
            this.paused = false;
            this.player.start();
            Intent playbackIntent = new Intent();
            playbackIntent.setAction("com.selvodex.radios.services.PlaybackResumed");
            sendBroadcast(playbackIntent);
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        } finally {
            // Always reports the player's actual state, even if resuming failed
            boolean playing = this.player.isPlaying();
            updateNotification(playing);
            return playing;
        }
    }

    /**
     * After stop the player must be prepared again, so prepareStream has to come before the next
     * play or resume. The service stays in the foreground; only the button icon changes.
     */
    public final void stop() {
        this.player.stop();
        this.paused = false;
        Intent endIntent = new Intent();
        endIntent.setAction("com.selvodex.radios.services.PlaybackEnded");
        sendBroadcast(endIntent);
        updateNotification(false);
    }

    public final void pause() {
        // The paused flag set next keeps seekTo usable while playback is halted.
        this.player.pause();
        this.paused = true;
        Intent pauseIntent = new Intent();
        pauseIntent.setAction("com.selvodex.radios.services.PlaybackPaused");
        sendBroadcast(pauseIntent);
        updateNotification(false);
    }

    public final boolean isPlaying() {
        return this.player.isPlaying();
    }

    public final boolean isPaused() {
        return this.paused;
    }

    /**
     * Only loads the next track; callers that want sound must follow with prepareStream, as
     * onCompletion and PlayingState do.
     */
    public final void next() {
        this.currentTrack = this.trackSource.nextTrack();
        loadTrack(this.currentTrack);
    }

    public final void previous() {
        this.currentTrack = this.trackSource.previousTrack();
        loadTrack(this.currentTrack);
    }

    /**
     * The only place that clears the error flag before reloading the selector's current track.
     */
    public final void playCurrent() {
        this.error = false;
        loadTrack(this.trackSource.getCurrentTrack());
    }

    public final Track getCurrentTrack() {
        return this.currentTrack;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Intent endIntent = new Intent();
        endIntent.setAction("com.selvodex.radios.services.PlaybackEnded");
        sendBroadcast(endIntent);
        next();
        prepareStream();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.baseUrl = RadiosApp.getAppResources().getString(R.string.radios_url);
        this.player = new AudioPlayer(this);
        this.player.setOnPreparedListener(this);
        this.player.setOnErrorListener(this);
        this.player.setOnCompletionListener(this);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(this.callListener, PhoneStateListener.LISTEN_CALL_STATE);
        this.database = new TrackDatabase(getApplicationContext());
        this.trackSource = new TrackSelector(this.database);
        this.currentTrack = this.trackSource.getCurrentTrack();
        this.trackSource.addListener(this);
        loadTrack(this.currentTrack);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing frees the player's native resources; the null check guards a second onDestroy.
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
        // true also removes the notification posted for the foreground service.
        stopForeground(true);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(this.callListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.selvodex.radios.services.Error");
        this.paused = false;
        this.error = true;
        sendBroadcast(errorIntent);
        updateNotification(false);
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Intent endIntent = new Intent();
        endIntent.setAction("com.selvodex.radios.services.BufferingEnded");
        sendBroadcast(endIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
