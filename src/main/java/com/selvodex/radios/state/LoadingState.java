/*
 * Disables the three player buttons, shows the loading indicator and spins the next button.
 * Presses use the base class's no-op handlers, so input is ignored while loading. The context must
 * be an Android Context and the next button a ToggableImageButton, or the casts throw.
 */
package com.selvodex.radios.state;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.selvodex.radios.R;
import com.selvodex.radios.util.PlayerButtons;
import com.selvodex.radios.views.ToggableImageButton;

public final class LoadingState extends PlayerState {
    public LoadingState(PlayerContext context) {
        PlayerButtons v = context.getViews();
        v.playButton.setEnabled(false);
        v.prevButton.setEnabled(false);
        v.nextButton.setEnabled(false);
        context.showLoading();
        // PlayingState and ReadyState stop this rotation with clearAnimation.
        Animation anim = AnimationUtils.loadAnimation((Context) context, R.anim.playrotate);
        v.nextButton.startAnimation(anim);
        ((ToggableImageButton)v.nextButton).setPlaying(false);
    }
}
