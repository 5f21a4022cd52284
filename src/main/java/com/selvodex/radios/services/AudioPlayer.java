/*
 * MediaPlayer subclass built by AudioService.onCreate; prepareAsync just calls the base method.
 */
package com.selvodex.radios.services;

import android.media.MediaPlayer;

final class AudioPlayer extends MediaPlayer {
    AudioPlayer(AudioService service) {
    }

    @Override
    public final void prepareAsync() {
        super.prepareAsync();
    }
}
