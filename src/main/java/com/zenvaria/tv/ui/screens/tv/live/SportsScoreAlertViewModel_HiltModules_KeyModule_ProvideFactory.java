/*
 * Dagger factory for the key-set marker: get boxes the static provide result, which delegates to
 * KeyModule.provide and so is always true.
 */
package com.zenvaria.tv.ui.screens.tv.live;

import dagger.internal.Factory;

public final class SportsScoreAlertViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SportsScoreAlertViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SportsScoreAlertViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: the single shared instance is built on the first create call.
   */
  private static final class InstanceHolder {
    static final SportsScoreAlertViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SportsScoreAlertViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
