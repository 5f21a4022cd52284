/*
 * Tests TrackSelector on a real TrackDatabase that Robolectric provides, and MetaDataFetcher
 * against tags registered on the metadata retriever shadow. The tests cover drawing files without
 * repeats and then walking the history, concurrent fetches, a refused history size, and listener
 * notifications when a fetch is skipped or interrupted.
 */
package com.selvodex.radios.playlist;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.selvodex.radios.track.Track;
import com.selvodex.radios.util.TrackDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class TrackSelectorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TrackDatabase database = new TrackDatabase(context);

    /** Sets a column of the seeded DATA_SOURCE row. */
    private void setSource(String column, int value) {
        database.open().close();
        SQLiteDatabase db = context.openOrCreateDatabase("radios.db", 0, null);
        ContentValues values = new ContentValues();
        values.put(column, value);
        db.update("DATA_SOURCE", values, null, null);
        db.close();
    }

    @Test
    public void drawsEveryFileOnceThenFollowsTheHistory() throws InterruptedException {
        // Last track 5 gives six files, track1 to track6, as the set below shows; the current
        // track plus five nexts must draw each of them once.
        setSource("LAST_TRACK", 5);
        TrackSelector selector = new TrackSelector(database);
        Track first = selector.getCurrentTrack();
        Set<String> files = new HashSet<>(Collections.singleton(first.getUrl()));
        for (int i = 1; i <= 5; i++) {
            files.add(selector.nextTrack().getUrl());
        }
        assertEquals(new HashSet<>(List.of("track1.mp3", "track2.mp3", "track3.mp3", "track4.mp3",
            "track5.mp3", "track6.mp3")), files);
        for (int i = 1; i <= 5; i++) {
            selector.previousTrack();
        }
        assertEquals(first.getId(), selector.getCurrentTrack().getId());
        // Five previous steps return to the first track, and next from it follows the history to
        // first+1 instead of drawing.
        assertEquals(first.getIndex() + 1, selector.nextTrack().getIndex());
        // Every file is in the history now, so both ends grow with a file drawn again.
        List<Track> ends = new Vector<>();
        // From first+1, five nexts reach first+6, one past the stored end, and seven previous
        // steps from there reach first-1, one before it. The walk runs on a daemon thread with a
        // 10-second join, so a hang shows up as a failed size check instead of a stuck test.
        Thread walk = new Thread(() -> {
            for (int i = 0; i < 5; i++) {
                selector.nextTrack();
            }
            ends.add(selector.getCurrentTrack());
            for (int i = 0; i < 7; i++) {
                selector.previousTrack();
            }
            ends.add(selector.getCurrentTrack());
        });
        walk.setDaemon(true);
        walk.start();
        walk.join(10000);
        assertEquals(2, ends.size());
        assertEquals(first.getIndex() + 6, ends.get(0).getIndex());
        assertEquals(first.getIndex() - 1, ends.get(1).getIndex());
    }

    @Test
    public void fetchesAtOnceEachGetTheirOwnTrackTags() throws InterruptedException {
        TrackSelector selector = new TrackSelector(database);
        List<Track> tracks = new ArrayList<>();
        List<Thread> fetches = new ArrayList<>();
        // Registers twenty tagged streams under the selector's base URL and starts all their
        // fetches at once; each track must end with its own artist, such as "Artist 12" for
        // track12.mp3.
        for (int n = 1; n <= 20; n++) {
            String url = "track" + n + ".mp3";
            ShadowMediaMetadataRetriever.addMetadata(selector.baseUrl + url, METADATA_KEY_ARTIST, "Artist " + n);
            ShadowMediaMetadataRetriever.addMetadata(selector.baseUrl + url, METADATA_KEY_DURATION, "1000");
            tracks.add(new Track(url));
            fetches.add(new Thread(new MetaDataFetcher(selector, tracks.get(n - 1))));
        }
        fetches.forEach(Thread::start);
        for (Thread fetch : fetches) {
            fetch.join();
        }
        for (Track track : tracks) {
            assertEquals(track.getUrl().replace("track", "Artist ").replace(".mp3", ""), track.getArtist());
        }
    }

    @Test
    public void negativeHistorySizeIsRefused() {
        // A history size of -1 makes the constructor throw IllegalArgumentException.
        setSource("MAX_HISTORY", -1);
        assertThrows(IllegalArgumentException.class, () -> new TrackSelector(database));
    }

    @Test
    public void fetcherNotifiesListenersWhenItSkipsOrFails() {
        TrackSelector selector = new TrackSelector(database);
        List<Track> notified = Collections.synchronizedList(new ArrayList<>());
        selector.addListener(notified::add);
        Track tagged = new Track("track1.mp3", "Artist", "Album", "Title", 1000);
        // The track already carries tags; the fetcher keeps the artist it has and still notifies
        // listeners.
        new MetaDataFetcher(selector, tagged).run();
        assertEquals("Artist", tagged.getArtist());
        Track interrupted = new Track("track2.mp3");
        // With the current thread interrupted, the next fetch must still notify listeners about
        // its track.
        Thread.currentThread().interrupt();
        new MetaDataFetcher(selector, interrupted).run();
        assertTrue(notified.contains(tagged));
        assertTrue(notified.contains(interrupted));
    }
}
