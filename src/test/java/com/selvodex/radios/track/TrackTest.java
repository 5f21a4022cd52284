/*
 * Checks that a Track survives a Parcel round trip with equal fields and hash, and that it is
 * invalid only when every metadata field holds the placeholder.
 */
package com.selvodex.radios.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.selvodex.radios.metadata.Metadata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackTest {
    @Test
    public void parcelRoundTripKeepsEveryField() {
        Track track = new Track("track7.mp3", "Artist", "Album", "Title", 245000);
        track.setId(7);
        // A negative index is kept, as tracks inserted before the first take indexes below zero.
        track.setIndex(-2);
        Parcel parcel = Parcel.obtain();
        track.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Track copy = (Track) Track.CREATOR.createFromParcel(parcel);
        assertEquals(track, copy);
        assertEquals(track.hashCode(), copy.hashCode());
        assertEquals(7, copy.getId());
        assertEquals(-2, copy.getIndex());
        assertTrue(copy.isValid());
        assertEquals(245000, copy.getDuration());
    }

    @Test
    public void metadataIsInvalidOnlyWhenAllOfItIsThePlaceholder() {
        Track track = new Track("track7.mp3");
        track.applyMetadata(new Metadata("N/A", "N/A", "N/A", -1));
        assertFalse(track.isValid());
        // A real duration alone makes the track valid, even when artist, album and title are all
        // "N/A".
        track.applyMetadata(new Metadata("N/A", "N/A", "N/A", 180000));
        assertTrue(track.isValid());
        assertEquals(180000, track.getDuration());
    }
}
