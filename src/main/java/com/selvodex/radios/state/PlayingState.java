/*
 * Playing player screen, entered with buttons enabled, the next button marked playing and the
 * loading rotation stopped. Play acts as pause. Next and previous switch tracks without a separate
 * stop: loadTrack resets the player, then prepareStream buffers the new track, and the next button
 * is marked not playing until it starts.
 */
package com.selvodex.radios.state;

import com.selvodex.radios.services.AudioService;
import com.selvodex.radios.util.PlayerButtons;
import com.selvodex.radios.views.ToggableImageButton;

public final class PlayingState extends PlayerState {
    public PlayingState(PlayerContext context) {
        PlayerButtons v = context.getViews();
        v.playButton.setEnabled(true);
        v.prevButton.setEnabled(true);
        v.nextButton.setEnabled(true);
        ((ToggableImageButton)v.nextButton).setPlaying(true);
        context.showPlaying();
        v.nextButton.clearAnimation();
    }
    @Override
    public final void onPlay(PlayerContext context) {
        AudioService service = context.getService();
        // Hides any loading indicator before pausing, since pausing involves no buffering.
        context.hideLoading();
        service.pause();
    }

    @Override
    public final void onNext(PlayerContext context) {
        PlayerButtons v = context.getViews();
        AudioService service = context.getService();
        context.hideLoading();
        // next then prepareStream is required: next alone only sets the source and would leave the
        // player idle.
        service.next();
        service.prepareStream();
        ((ToggableImageButton)v.nextButton).setPlaying(false);
    }

    @Override
    public final void onPrevious(PlayerContext context) {
        PlayerButtons v = context.getViews();
        AudioService service = context.getService();
        context.hideLoading();
        service.previous();
        service.prepareStream();
        ((ToggableImageButton)v.nextButton).setPlaying(false);
    }
}
