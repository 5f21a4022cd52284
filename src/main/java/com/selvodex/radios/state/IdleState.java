/*
 * Enables the three player buttons and clears the next button's selection; presses keep the base
 * class's no-op handlers.
 */
package com.selvodex.radios.state;

import com.selvodex.radios.util.PlayerButtons;

public final class IdleState extends PlayerState {
    public IdleState(PlayerContext context) {
        PlayerButtons v = context.getViews();
        v.playButton.setEnabled(true);
        v.prevButton.setEnabled(true);
        v.nextButton.setEnabled(true);
        v.nextButton.setSelected(false);
    }
}
