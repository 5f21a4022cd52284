/*
 * Holds the shared PlayerButtonsBuilder, created when getInstance first loads this class.
 */
package com.selvodex.radios.util;

final class BuilderHolder {
  static final PlayerButtonsBuilder instance = new PlayerButtonsBuilder();
}
