/*
 * Serves KeyModule's constant true as a Dagger factory. create hands out one shared instance from
 * a nested holder class, which the JVM initializes on first access, so that instance is built
 * lazily and only once.
 */
package com.zenvaria.tv.ui.screens.watchlist.calendar;

import dagger.internal.Factory;

public final class ReleaseCalendarViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ReleaseCalendarViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ReleaseCalendarViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ReleaseCalendarViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ReleaseCalendarViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
