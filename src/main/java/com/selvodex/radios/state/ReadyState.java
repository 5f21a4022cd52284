/*
 * Ready screen with no loading indicator and the rotation stopped. Play reloads the selector's
 * current track, clearing any earlier error, and starts buffering it. Next and previous only load
 * a track, without buffering, so a later play reloads the selector's current track.
 */
package com.selvodex.radios.state;

import com.selvodex.radios.services.AudioService;
import com.selvodex.radios.util.PlayerButtons;
import com.selvodex.radios.views.ToggableImageButton;

public final class ReadyState extends PlayerState {
    public ReadyState(PlayerContext context) {
        context.hideLoading();
        PlayerButtons v = context.getViews();
        v.playButton.setEnabled(true);
        v.prevButton.setEnabled(true);
        v.nextButton.setEnabled(true);
        v.nextButton.setSelected(false);
        ((ToggableImageButton)v.nextButton).setPlaying(false);
        v.nextButton.clearAnimation();
    }

    @Override
    public final void onPlay(PlayerContext context) {
        AudioService service = context.getService();
        // Reloading first puts the player back in a state that allows prepareStream even after an
        // error or stop.
        service.playCurrent();
        service.prepareStream();
    }

    @Override
    public final void onNext(PlayerContext context) {
        context.getService().next();
    }

    @Override
    public final void onPrevious(PlayerContext context) {
        context.getService().previous();
    }
}
