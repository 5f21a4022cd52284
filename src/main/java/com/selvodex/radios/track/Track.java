/*
 * Parcelable description of one track: its relative URL, artist, album, title, duration, database
 * id, list index and a validity flag. Tracks are created from a URL as placeholders, fully from
 * known fields, or from a Parcel, and applyMetadata later fills a placeholder from retrieved
 * metadata. Two tracks are equal when their URL and the three text fields match; id, index,
 * validity and duration play no part.
 */
package com.selvodex.radios.track;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvodex.radios.metadata.Metadata;

import java.util.Objects;

public final class Track implements Parcelable {
    /**
     * Parcelable classes must expose this static CREATOR for the platform to rebuild tracks from a
     * Parcel.
     */
    public static final Parcelable.Creator CREATOR = new TrackCreator();
    /**
     * Same placeholder text MetadataRetriever uses, which is what lets applyMetadata recognise a
     * failed fetch.
     */
    private static String UNKNOWN = "N/A";
    private String album;
    private String artist;
    private long duration;
    /**
     * -1 until setId is called, which is also how the URL-only and full constructors leave it.
     */
    private long id;
    private int index;
    private String title;
    private String url;
    private boolean valid;

    /**
     * Reads fields in exactly the order writeToParcel writes them; the string array must match the
     * four entries written, and the validity comes back as a one-element boolean array.
     */
    public Track(Parcel in) {
        boolean[] validFlag = new boolean[1];
        String[] fields = new String[4];
        in.readStringArray(fields);
        this.url = fields[0];
        this.artist = fields[1];
        this.album = fields[2];
        this.title = fields[3];
        this.id = in.readLong();
        this.index = in.readInt();
        in.readBooleanArray(validFlag);
        this.valid = validFlag[0];
        this.duration = in.readLong();
    }

    /**
     * Placeholder track for a URL whose metadata is not yet known, marked not valid with duration
     * -1.
     */
    public Track(String url) {
        this.url = url;
        this.artist = UNKNOWN;
        this.album = UNKNOWN;
        this.title = UNKNOWN;
        this.id = -1;
        this.index = -1;
        this.valid = false;
        this.duration = -1;
    }

    /**
     * Used when all fields are known, so the track starts valid; id and index are still -1.
     */
    public Track(String url, String artist, String album, String title, long duration) {
        this.url = url;
        this.artist = artist;
        this.album = album;
        this.title = title;
        this.id = -1;
        this.index = -1;
        this.valid = true;
        this.duration = duration;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final void setId(long id) {
        this.id = id;
    }

    /**
     * Validity is lost only when all four fields equal the failure placeholder. For example, a
     * fetch that threw leaves "N/A", "N/A", "N/A" and -1, giving not valid, while "N/A" texts with
     * a duration of 240000 still give valid.
     */
    public final void applyMetadata(Metadata data) {
        this.title = data.getTitle();
        this.album = data.getAlbum();
        this.artist = data.getArtist();
        this.duration = data.getDuration();
        if (this.title.equals(UNKNOWN) && this.album.equals(UNKNOWN) && this.artist.equals(UNKNOWN) && this.duration == -1) {
            this.valid = false;
        } else {
            this.valid = true;
        }
    }

    public final void setValid(boolean valid) {
        this.valid = valid;
    }

    public final boolean isValid() {
        return this.valid;
    }

    public final int getIndex() {
        return this.index;
    }

    public final long getId() {
        return this.id;
    }

    public final String getUrl() {
        return this.url;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public final String getArtist() {
        return this.artist;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof Track)) {
            return false;
        }
        Track track = (Track) other;
        if (this.url == null && track.url != null) {
            return false;
        }
        if (this.artist == null && track.artist != null) {
            return false;
        }
        if (this.album == null && track.album != null) {
            return false;
        }
        if (this.title != null || track.title == null) {
            return this.url.equals(track.url) && this.artist.equals(track.artist) && this.album.equals(track.album) && this.title.equals(track.title);
        }
        return false;
    }

    /**
     * Built from the same fields as equals, so equal tracks hash alike.
     */
    @Override
    public final int hashCode() {
        // For example, two tracks with the same URL, artist, album and title but ids 3 and 7 are
        // equal and share a hash.
        return Objects.hash(this.url, this.artist, this.album, this.title);
    }

    public final String getAlbum() {
        return this.album;
    }

    public final String getTitle() {
        return this.title;
    }

    public final long getDuration() {
        return this.duration;
    }

    @Override
    public final String toString() {
        // For example, id 3 prints as "3, a.mp3, Artist, Album, Title, valid, 240000".
        return new StringBuilder().append(this.id).append(", ").append(this.url).append(", ").append(this.artist).append(", ").append(this.album).append(", ").append(this.title).append(", ")
                .append(this.valid ? "valid" : "not valid").append(", ").append(this.duration).toString();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        boolean[] validFlag = new boolean[]{this.valid};
        dest.writeStringArray(new String[]{this.url, this.artist, this.album, this.title});
        dest.writeLong(this.id);
        dest.writeInt(this.index);
        dest.writeBooleanArray(validFlag);
        dest.writeLong(this.duration);
    }
}
