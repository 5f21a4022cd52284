package com.selvodex.radios.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An ImageButton that shows whether audio is playing through its activated state, which the
 * layout's background drawable draws in its own colour.
 */
public final class ToggableImageButton extends ImageButton {
    public ToggableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setPlaying(boolean playing) {
        setActivated(playing);
    }
}
