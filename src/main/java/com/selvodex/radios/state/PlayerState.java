/*
 * Base player state; subclasses override only the button events they handle.
 */
package com.selvodex.radios.state;

public abstract class PlayerState {
    public void onPrevious(PlayerContext context) {
    }

    public void onNext(PlayerContext context) {
    }

    public void onPlay(PlayerContext context) {
    }
}
