/*
 * Callback taking a track whose metadata has just been retrieved.
 */
package com.selvodex.radios.metadata;

import com.selvodex.radios.track.Track;

import java.util.EventListener;

public interface MetadataListener extends EventListener {
    public void onMetadataRetrieved(Track track);
}
