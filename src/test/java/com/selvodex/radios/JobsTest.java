/*
 * Runs the app end to end under Robolectric, with Host standing in for the device. Each test first
 * calls launch, which sets up the streams and then fills the activity and service fields that
 * every helper reads, so launch must come before anything else in a test. A test then clicks
 * screen views, notification buttons or menu items, or changes the phone's call state. It checks
 * the activity's playerState class, the service, the screen text and a fresh TrackDatabase
 * connection. Clicks are followed by idling the main looper so posted work has run, while tag
 * checks poll through Host.await because metadata arrives from other threads.
 */
package com.selvodex.radios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvodex.radios.services.AudioService;
import com.selvodex.radios.state.LoadingState;
import com.selvodex.radios.state.PausedState;
import com.selvodex.radios.state.PlayingState;
import com.selvodex.radios.state.ReadyState;
import com.selvodex.radios.state.StoppedState;
import com.selvodex.radios.track.Preset;
import com.selvodex.radios.track.Track;
import com.selvodex.radios.util.TrackDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/** One test a job of shared/jobs.md, through the app as Android joins it (see Host). */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Null until launch runs; every helper below dereferences it.
     */
    private MainActivity activity;
    private AudioService service;

    /**
     * Whether Host registers tags for the streams decides if the metadata fetch finds artist,
     * album and title or falls back to "N/A".
     */
    private void launch(boolean tagged) {
        // Runs before Host.launch so the player shadow's media info and create listener are in
        // place when the service builds its MediaPlayer.
        Host.streams(tagged);
        activity = Host.launch();
        service = activity.audioService;
    }

    /**
     * Casts to TextView, so passing the id of a view of another type throws ClassCastException.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling after the click lets the handlers the click posted run before the next assertion
        // reads state.
        Host.idle();
    }

    private Track current() {
        // Asks the service on every call, so the result follows next, previous and completion
        // rather than being cached.
        return service.getCurrentTrack();
    }

    /** The tag that Host gave the current track's stream, such as "Artist 7". */
    private String tag(String name) {
        return Host.tag(name, current());
    }

    /** Waits for the screen to show the current track's artist tag. */
    private void awaitTags() throws InterruptedException {
        Host.await(() -> text(R.id.artistText).equals(tag("Artist")));
    }

    private TrackDatabase database() {
        // Opens a new connection on each call; callers close it when done.
        return new TrackDatabase(activity).open();
    }

    private void assertState(Class<?> state) {
        // Compares exact classes, so a subclass of the expected state would fail.
        assertEquals(state, activity.playerState.getClass());
    }

    private void assertPlaying() {
        // The screen state and the service are checked together so that neither can claim playback
        // without the other.
        assertState(PlayingState.class);
        assertTrue(service.isPlaying());
    }

    /** The notification's view as the shade shows it. */
    private View notificationView() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Inflates the RemoteViews of the notification posted under id 1234 into a throwaway
        // FrameLayout, giving real views whose clicks fire the notification's intents.
        return shadowOf(manager).getNotification(1234).contentView.apply(activity, new FrameLayout(activity));
    }

    private void clickNotification(int id) {
        notificationView().findViewById(id).performClick();
        Host.idle();
    }

    private int playImage() {
        ImageView play = notificationView().findViewById(R.id.playButton2);
        // Returns the resource the play button's drawable was built from, which is how the tests
        // tell the stop icon from the play2 icon.
        return shadowOf(play.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void launchSeedsTheDatabaseAndShowsTheStoppedTrack() throws Exception {
        launch(true);
        assertTrue(activity.getDatabasePath("radios.db").exists());
        TrackDatabase database = database();
        Preset source = database.getDataSource();
        database.close();
        assertEquals(activity.getString(R.string.radios_url), source.getUrl());
        assertEquals(1, source.getFirstTrack());
        assertEquals(99, source.getLastTrack());
        assertEquals(50, source.getMaxHistory());
        // The pattern admits track1 to track100, the range Host.streams covers: first_track up to
        // first_track plus last_track.
        assertTrue(current().getUrl().matches("track([1-9][0-9]?|100)\\.mp3"));
        assertState(StoppedState.class);
        assertTrue(activity.findViewById(R.id.playButton).isEnabled());
        assertEquals("00:00", text(R.id.trackTime));
        assertTrue(((AnimationDrawable) activity.findViewById(R.id.main).getBackground()).isRunning());
        awaitTags();
        assertEquals(tag("Artist"), text(R.id.artistText));
        assertEquals(tag("Album"), text(R.id.albumText));
        assertEquals(tag("Title"), text(R.id.trackText));
        // Takes a second activity, built without the launcher intent, through its full lifecycle;
        // the test fails if any step throws.
        Robolectric.buildActivity(MainActivity.class).create().start().stop().destroy();
    }

    @Test
    public void playBuffersThenPlaysAndTicks() throws Exception {
        launch(true);
        awaitTags();
        activity.findViewById(R.id.playButton).performClick();
        // Runs only the first posted task, so the loading state can be seen before the 100 ms
        // buffering that Host sets up completes.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertState(LoadingState.class);
        assertFalse(activity.findViewById(R.id.playButton).isEnabled());
        assertNotNull(activity.findViewById(R.id.nextButton).getAnimation());
        Host.idle();
        assertPlaying();
        assertTrue(activity.findViewById(R.id.nextButton).isActivated());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(R.drawable.stop, playImage());
        // Moves the clock on 65 seconds; the seek bar counts whole seconds, so its progress should
        // reach 65 and the time read 01:05.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // Idling runs the background's animation frames, which move the clock on a little.
        Host.await(() -> seekBar.getProgress() >= 65 && text(R.id.trackTime).matches("01:0[5-9]"));
    }

    @Test
    public void playPausesAndResumes() {
        launch(false);
        click(R.id.playButton);
        // The second click on the same button pauses, and the notification's icon turns back to
        // play2.
        click(R.id.playButton);
        assertState(PausedState.class);
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.play2, playImage());
        click(R.id.playButton);
        assertPlaying();
        assertEquals(R.drawable.stop, playImage());
    }

    @Test
    public void nextAppendsNewTracksThenFollowsTheHistory() {
        launch(false);
        click(R.id.playButton);
        Track first = current();
        Set<String> files = new HashSet<>();
        files.add(first.getUrl());
        // Each next from the newest entry draws a file not yet played and appends it, so the index
        // grows by one per step: first+1, first+2, first+3.
        for (int i = 1; i <= 3; i++) {
            click(R.id.nextButton);
            assertPlaying();
            assertTrue(files.add(current().getUrl()));
            assertEquals(first.getIndex() + i, current().getIndex());
        }
        Track last = current();
        click(R.id.prevButton);
        click(R.id.prevButton);
        // Two steps back and one forward follow the stored history, ending on index first+2
        // without drawing a new file.
        click(R.id.nextButton);
        assertEquals(first.getIndex() + 2, current().getIndex());
        TrackDatabase database = database();
        assertEquals(first.getId(), database.getFirstTrack().getId());
        assertEquals(last.getId(), database.getLastTrack().getId());
        // The last listened track follows the current track, even while it sits in the middle of
        // the history.
        assertEquals(current().getId(), database.getLastListenedTrack().getId());
        database.close();
        click(R.id.playButton);
        // With playback paused, next still moves to the following track (the newest, first+3) but
        // leaves the player stopped.
        click(R.id.nextButton);
        assertState(StoppedState.class);
        assertFalse(service.isPlaying());
        assertEquals(last.getId(), current().getId());
    }

    @Test
    public void previousInsertsBeforeTheFirstThenFollowsTheHistory() {
        launch(false);
        click(R.id.playButton);
        Track first = current();
        // Previous from the oldest entry inserts a freshly drawn file before it, at index first-1.
        click(R.id.prevButton);
        Track before = current();
        assertPlaying();
        assertNotEquals(first.getUrl(), before.getUrl());
        assertEquals(first.getIndex() - 1, before.getIndex());
        click(R.id.prevButton);
        assertEquals(first.getIndex() - 2, current().getIndex());
        // Next after two new previous steps follows the history back to the track inserted first,
        // not a new draw.
        click(R.id.nextButton);
        assertEquals(before.getId(), current().getId());
        TrackDatabase database = database();
        assertEquals(before.getId(), database.getLastListenedTrack().getId());
        database.close();
    }

    @Test
    public void seekBarSeeksToTheSecondAndStartsPlaybackFirst() throws Exception {
        launch(true);
        awaitTags();
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // The bar's maximum is the stream length in seconds: 180000 ms gives 180.
        assertEquals(Host.LENGTH / 1000, seekBar.getMax());
        activity.onStartTrackingTouch(seekBar);
        seekBar.setProgress(30);
        // The first seek comes while stopped, so releasing the bar starts playback as well as
        // seeking.
        activity.onStopTrackingTouch(seekBar);
        Host.idle();
        assertPlaying();
        activity.onStartTrackingTouch(seekBar);
        seekBar.setProgress(60);
        activity.onStopTrackingTouch(seekBar);
        Host.idle();
        Host.await(() -> text(R.id.trackTime).equals("01:00"));
        int position = service.getPosition();
        assertEquals(60, position / 1000);
        // 181 seconds lies past the 180-second stream; the position is expected to stay where the
        // previous seek put it.
        service.seekTo(Host.LENGTH / 1000 + 1);
        assertEquals(position, service.getPosition());
    }

    @Test
    public void tagsShowForTheCurrentTrackOnly() throws Exception {
        launch(true);
        awaitTags();
        Track first = current();
        click(R.id.nextButton);
        awaitTags();
        assertEquals(tag("Artist"), text(R.id.artistText));
        assertEquals(tag("Title"), text(R.id.trackText));
        TrackDatabase database = database();
        Track stored = (Track) database.getTracksById(current().getId()).getFirst();
        database.close();
        assertTrue(stored.isValid());
        assertEquals(tag("Album"), stored.getAlbum());
        assertEquals(Host.LENGTH, stored.getDuration());
        // A late metadata notice for the earlier track must not overwrite the screen, which shows
        // only the current track's tags.
        service.onMetadataRetrieved(first);
        Host.idle();
        assertEquals(tag("Artist"), text(R.id.artistText));
    }

    @Test
    public void streamWithoutTagsStaysUnknown() throws Exception {
        launch(false);
        click(R.id.nextButton);
        // Waits for the MetaDataRetrieved broadcast for this track, since with no tags the screen
        // never changes and there is nothing else to wait for.
        Host.await(() -> Host.fetched.contains(current().getId()));
        assertEquals("N/A", text(R.id.artistText));
        assertEquals("N/A", text(R.id.trackText));
        TrackDatabase database = database();
        assertFalse(((Track) database.getTracksById(current().getId()).getFirst()).isValid());
        database.close();
    }

    @Test
    public void completedTrackAdvancesToTheNext() {
        launch(false);
        click(R.id.playButton);
        Track first = current();
        // Idling 181 seconds runs the 180-second stream to its end; completion then advances to a
        // newly appended track, index first+1, and keeps playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.LENGTH + 1000));
        assertNotEquals(first.getId(), current().getId());
        assertEquals(first.getIndex() + 1, current().getIndex());
        assertPlaying();
    }

    @Test
    public void playbackErrorToastsThenPlayReloads() {
        launch(false);
        click(R.id.playButton);
        Track track = current();
        // Fires the error listener on the newest MediaPlayer, the one the service is playing
        // through.
        Host.player.invokeErrorListener(1, 0);
        Host.idle();
        assertEquals("Playback error! Check your internet connectivity!", ShadowToast.getTextOfLatestToast());
        assertState(ReadyState.class);
        assertFalse(service.isPlaying());
        // Play after an error reloads the same track and clears the service's error flag.
        click(R.id.playButton);
        assertPlaying();
        assertFalse(service.isError());
        assertEquals(track.getId(), current().getId());
    }

    /**
     * A call's ringing pauses playback, and returning to idle resumes it only if that call did the
     * pausing.
     */
    @Test
    public void ringingPausesAndIdleResumesOnlyTheCallsPause() {
        launch(false);
        click(R.id.playButton);
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        Host.idle();
        assertState(PausedState.class);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Host.idle();
        assertPlaying();
        // The user pauses first, so the ringing and idle that follow must leave playback paused.
        click(R.id.playButton);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Host.idle();
        assertState(PausedState.class);
        assertTrue(service.isPaused());
    }

    @Test
    public void notificationButtonsActOnTheService() {
        launch(false);
        click(R.id.playButton);
        Track first = current();
        clickNotification(R.id.nextButton2);
        assertEquals(first.getIndex() + 1, current().getIndex());
        assertPlaying();
        clickNotification(R.id.prevButton2);
        assertEquals(first.getId(), current().getId());
        clickNotification(R.id.playButton2);
        assertState(PausedState.class);
        clickNotification(R.id.playButton2);
        assertPlaying();
        Host.player.invokeErrorListener(1, 0);
        Host.idle();
        // After a player error, the notification's play button restarts playback and clears the
        // error, like the screen's button.
        clickNotification(R.id.playButton2);
        assertPlaying();
        assertFalse(service.isError());
        // The notification icon opens MainActivity through the application.
        clickNotification(R.id.notificationicon);
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void menuOpensTheWebPageAndExitStopsTheService() {
        launch(false);
        shadowOf(activity).clickMenuItem(R.id.toradios);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(activity.getString(R.string.radios_web), web.getDataString());
        // Exit finishes the activity and stops AudioService through the application.
        shadowOf(activity).clickMenuItem(R.id.exit);
        assertTrue(activity.isFinishing());
        Intent stopped = shadowOf(activity.getApplication()).getNextStoppedService();
        assertEquals(AudioService.class.getName(), stopped.getComponent().getClassName());
    }

    /**
     * Plays two new tracks with tags so that the third is the last listened and stored with its
     * metadata, then starts a fresh service from the same database.
     */
    @Test
    public void restartResumesFromTheLastListenedTrack() throws Exception {
        launch(true);
        click(R.id.nextButton);
        awaitTags();
        Track second = current();
        click(R.id.nextButton);
        awaitTags();
        Track third = current();
        List<Throwable> died = new Vector<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The metadata fetch runs on background threads, whose uncaught exceptions would not fail
        // the test; this handler collects them so the test can assert that none were thrown.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> died.add(error));
        try {
            AudioService restarted = Host.startService();
            // The new service resumes from the last listened track and loads it with the stored
            // tags, so it is valid without a new fetch.
            assertEquals(third.getId(), restarted.getCurrentTrack().getId());
            assertTrue(restarted.getCurrentTrack().isValid());
            restarted.previous();
            assertEquals(second.getId(), restarted.getCurrentTrack().getId());
            Host.await(() -> Host.fetched.contains(second.getId()));
            assertEquals(List.of(), died);
        } finally {
            // Restores the previous handler so that later tests in the same process are
            // unaffected.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
