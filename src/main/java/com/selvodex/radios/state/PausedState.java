/*
 * Paused player screen: play resumes the same track, while next and previous stop the player and
 * load another track. Those two do not call prepareStream, so the new track is loaded but not
 * buffered, and the loading indicator stays until a later state changes it.
 */
package com.selvodex.radios.state;

import com.selvodex.radios.services.AudioService;
import com.selvodex.radios.util.PlayerButtons;
import com.selvodex.radios.views.ToggableImageButton;

public final class PausedState extends PlayerState {
    public PausedState(PlayerContext context) {
        PlayerButtons v = context.getViews();
        v.playButton.setEnabled(true);
        v.prevButton.setEnabled(true);
        v.nextButton.setEnabled(true);
        ((ToggableImageButton)v.nextButton).setPlaying(false);
    }

    @Override
    public final void onPlay(PlayerContext context) {
        AudioService service = context.getService();
        context.showPlaying();
        service.resume();
    }

    @Override
    public final void onNext(PlayerContext context) {
        AudioService service = context.getService();
        context.showLoading();
        // stop comes first so the paused playback is ended before loadTrack resets the player.
        service.stop();
        service.next();
    }

    @Override
    public final void onPrevious(PlayerContext context) {
        AudioService service = context.getService();
        context.showLoading();
        service.stop();
        service.previous();
    }
}
