/*
 * Checks TrackDatabase's ordering by index and its last-listened record. Each test builds a new
 * database field, and Robolectric gives each test a fresh app.
 */
package com.selvodex.radios.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selvodex.radios.track.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackDatabaseTest {
    private final TrackDatabase database = new TrackDatabase(RuntimeEnvironment.getApplication()).open();

    @Test
    public void insertsAfterTheLastAndBeforeTheFirstAndStepsByPosition() {
        assertNull(database.getFirstTrack());
        // The first insert into the empty table takes index 0; insertTrack then places c.mp3 at 1,
        // and insertTrackFirst places a.mp3 at -1.
        Track middle = (Track) database.getTracksById(database.insertTrack(new Track("b.mp3"))).getFirst();
        long last = database.insertTrack(new Track("c.mp3"));
        long first = database.insertTrackFirst(new Track("a.mp3"));
        assertEquals(0, middle.getIndex());
        assertEquals(first, database.getFirstTrack().getId());
        assertEquals(-1, database.getFirstTrack().getIndex());
        assertEquals(last, database.getLastTrack().getId());
        assertEquals(1, database.getLastTrack().getIndex());
        // Next and previous step by index from the middle track's 0 to 1 and -1.
        assertEquals(last, database.getNextTrack(middle).getId());
        assertEquals(first, database.getPreviousTrack(middle).getId());
        database.close();
    }

    @Test
    public void lastListenedHoldsOnlyTheNewest() {
        assertNull(database.getLastListenedTrack());
        Track older = (Track) database.getTracksById(database.insertTrack(new Track("a.mp3"))).getFirst();
        Track newer = (Track) database.getTracksById(database.insertTrack(new Track("b.mp3"))).getFirst();
        database.setLastListenedTrack(older);
        // Setting the last listened track twice keeps only the newer one.
        database.setLastListenedTrack(newer);
        assertEquals(newer.getId(), database.getLastListenedTrack().getId());
        database.close();
    }
}
