/*
 * Fluent builder for PlayerButtons, shared as one instance through BuilderHolder. Each setter
 * stores a button and returns the builder for chaining. build copies the current references into a
 * new PlayerButtons. Because the instance is shared, buttons set for one build stay set for the
 * next.
 */
package com.selvodex.radios.util;

import android.widget.ImageButton;

public final class PlayerButtonsBuilder {
  PlayerButtonsBuilder() { }
  
  public static PlayerButtonsBuilder getInstance() {
    return BuilderHolder.instance;
  }
  
  ImageButton prevButton;
  ImageButton playButton;
  ImageButton nextButton;
  
  public final PlayerButtonsBuilder setPrevButton(ImageButton value) {
    this.prevButton = value;
    return this;
  }
  public final PlayerButtonsBuilder setPlayButton(ImageButton value) {
    this.playButton = value;
    return this;
  }
  public final PlayerButtonsBuilder setNextButton(ImageButton value) {
    this.nextButton = value;
    return this;
  }

  public final PlayerButtons build() {
    return new PlayerButtons(this);
  }
}
