/*
 * Lets states reach the audio service, the player buttons and the loading and playing indicators.
 */
package com.selvodex.radios.state;

import com.selvodex.radios.services.AudioService;
import com.selvodex.radios.util.PlayerButtons;

public interface PlayerContext {
    AudioService getService();

    PlayerButtons getViews();

    void hideLoading();

    void showLoading();

    void showPlaying();
}
