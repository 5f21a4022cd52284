/*
 * Immutable group of the previous, play and next ImageButtons, filled only from a
 * PlayerButtonsBuilder's current fields.
 */
package com.selvodex.radios.util;

import android.widget.ImageButton;

public class PlayerButtons {
  public final ImageButton prevButton;
  public final ImageButton playButton;
  public final ImageButton nextButton;

  PlayerButtons(PlayerButtonsBuilder builder) {
    prevButton = builder.prevButton;
    playButton = builder.playButton;
    nextButton = builder.nextButton;
  }
}
