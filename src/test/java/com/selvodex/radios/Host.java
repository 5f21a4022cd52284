package com.selvodex.radios;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_TITLE;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.selvodex.radios.services.AudioService;
import com.selvodex.radios.track.Track;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Stands in for the device: does what Android itself does for the app and Robolectric leaves out.
 * It creates the AudioService that RadiosApp starts and hands its binder to bindService and
 * peekService, gives toasts their message view, and makes the streams under radios_url known to
 * Robolectric's MediaPlayer and MediaMetadataRetriever, which stand in for the stream server.
 */
public final class Host {
    /** Every stream lasts three minutes. */
    static final int LENGTH = 180000;
    static IBinder binder;
    /** The shadow of the last MediaPlayer made. */
    static ShadowMediaPlayer player;
    /** Ids of the tracks whose MetaDataRetrieved broadcast has arrived. */
    static final List<Long> fetched = new ArrayList<>();

    /**
     * Makes every stream trackN.mp3 that TrackSelector can draw known, buffering in 100 ms; tagged
     * ones carry "Artist N", "Album N", "Title N" and their length.
     */
    static void streams(boolean tagged) {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        String url = res.getString(R.string.radios_url);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(LENGTH, 100));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        int first = res.getInteger(R.integer.first_track);
        for (int n = first; tagged && n <= first + res.getInteger(R.integer.last_track); n++) {
            String source = url + "track" + n + ".mp3";
            ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_ARTIST, "Artist " + n);
            ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_ALBUM, "Album " + n);
            ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_TITLE, "Title " + n);
            ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_DURATION, "" + LENGTH);
        }
    }

    /** The tag that streams gave a track's stream, such as "Artist 7" for track7.mp3. */
    static String tag(String name, Track track) {
        return track.getUrl().replace("track", name + " ").replace(".mp3", "");
    }

    /** Creates the service that RadiosApp started, as Android would, and lets it be bound. */
    static AudioService startService() {
        Application app = RuntimeEnvironment.getApplication();
        fetched.clear();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Track track = intent.getParcelableExtra(intent.getAction());
                fetched.add(track.getId());
            }
        }, new IntentFilter("com.selvodex.radios.services.MetaDataRetrieved"));
        Intent started = shadowOf(app).getNextStartedService();
        AudioService service = Robolectric.buildService(AudioService.class, started).create().startCommand(0, 1).get();
        binder = service.onBind(started);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), binder);
        return service;
    }

    /** Starts the service, then MainActivity from the launcher intent, bound once idle. */
    static MainActivity launch() {
        startService();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds; the metadata fetch runs on threads of its own. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Android answers peekService with the binder of the running service. */
    @Implements(BroadcastReceiver.class)
    public static class PeekShadow extends ShadowBroadcastReceiver {
        @Implementation
        protected IBinder peekService(Context context, Intent service) {
            return binder;
        }
    }

    /** For apps targeting API 25, Android's text toast has a view holding android.R.id.message. */
    @Implements(Toast.class)
    public static class ToastShadow extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            TextView message = new TextView(context);
            message.setId(android.R.id.message);
            message.setText(text);
            toast.setView(message);
            return toast;
        }
    }
}
