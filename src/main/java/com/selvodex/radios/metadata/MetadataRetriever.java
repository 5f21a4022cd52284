/*
 * Runnable that reads the artist, album, title and duration of one URL through the platform
 * MediaMetadataRetriever and keeps the result for getMetadata to read after run ends. Any failure
 * during extraction leaves the placeholder of three "N/A" strings and -1, which
 * Track.applyMetadata treats as not valid.
 */
package com.selvodex.radios.metadata;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

public final class MetadataRetriever implements Runnable {
    private final String url;
    /**
     * Placeholder that stays in place if run throws before the last assignment.
     */
    private Metadata metadata = new Metadata("N/A", "N/A", "N/A", -1);
    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public MetadataRetriever(String url) {
        this.url = url;
    }

    public final Metadata getMetadata() {
        return this.metadata;
    }

    @Override
    public final void run() {
        try {
            // The empty map passes no extra request headers.
            this.retriever.setDataSource(this.url, new HashMap<String, String>());
            String artist = this.retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            String album = this.retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            String title = this.retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            // A missing duration makes parseLong throw, so the catch keeps the placeholder even
            // when the text fields were read.
            long duration = Long.parseLong(this.retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            this.metadata = new Metadata(title, album, artist, duration);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each retriever runs once, so its native retriever is released after the fetch.
            try {
                this.retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
