package com.selvodex.radios.track;

/**
 * Read-only preset entry: url, first and last track and max history are fixed at construction.
 */
public final class Preset {
    private String url;
    private int lastTrack;
    private int firstTrack;
    private int maxHistory;

    public Preset(long id, String url, int firstTrack, int lastTrack, int maxHistory) {
        this.url = url;
        this.firstTrack = firstTrack;
        this.lastTrack = lastTrack;
        this.maxHistory = maxHistory;
    }

    public final int getMaxHistory() {
        return this.maxHistory;
    }

    public final int getFirstTrack() {
        return this.firstTrack;
    }

    public final int getLastTrack() {
        return this.lastTrack;
    }

    public final String getUrl() {
        return this.url;
    }
}
