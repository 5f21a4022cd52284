package com.selvodex.radios.track;

/**
 * Read-only preset entry: label, position, length and rank are fixed at construction.
 */
public final class Preset {
    private String label;
    private int length;
    private int position;
    private int rank;

    public Preset(long id, String label2, int position2, int length2, int rank2) {
        this.label = label2;
        this.position = position2;
        this.length = length2;
        this.rank = rank2;
    }

    public final int getRank() {
        return this.rank;
    }

    public final int getPosition() {
        return this.position;
    }

    public final int getLength() {
        return this.length;
    }

    public final String getLabel() {
        return this.label;
    }
}
