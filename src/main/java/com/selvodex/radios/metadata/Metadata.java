/*
 * Immutable holder for one track's title, album, artist and duration, filled by MetadataRetriever
 * and copied into a Track by Track.applyMetadata; the constructor takes title before artist, while
 * toString prints artist, album, title, duration.
 */
package com.selvodex.radios.metadata;

public final class Metadata {
    private final String album;
    private final String artist;
    private final long duration;
    private final String title;

    public Metadata(String title, String album, String artist, long duration) {
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.duration = duration;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getAlbum() {
        return this.album;
    }

    public final String getArtist() {
        return this.artist;
    }

    /**
     * A value of -1 is the placeholder MetadataRetriever keeps when extraction fails; otherwise it
     * is the parsed METADATA_KEY_DURATION string.
     */
    public final long getDuration() {
        return this.duration;
    }

    @Override
    public final String toString() {
        return this.artist + ", " + this.album + ", " + this.title + ", " + this.duration;
    }
}
