/*
 * Shows the loading indicator on entry; play buffers the already loaded track, and next or
 * previous only load another one.
 */
package com.selvodex.radios.state;

public final class StoppedState extends PlayerState {
    public StoppedState(PlayerContext context) {
        context.showLoading();
    }

    @Override
    public final void onPlay(PlayerContext context) {
        context.getService().prepareStream();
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
