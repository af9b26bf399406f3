/*
 * Exposes KeyModule's key-set entry as a Dagger Factory of Boolean. Both get and provide delegate
 * to KeyModule.provide, so they always return true.
 */
package com.zenvaria.tv.ui.screens.tv;

import dagger.internal.Factory;

public final class LiveTvStartupViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LiveTvStartupViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LiveTvStartupViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initialises this holder on the first call to create, so every call shares one
   * instance.
   */
  private static final class InstanceHolder {
    static final LiveTvStartupViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LiveTvStartupViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
