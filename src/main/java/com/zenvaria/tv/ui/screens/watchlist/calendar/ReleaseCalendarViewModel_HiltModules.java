/*
 * Registers ReleaseCalendarViewModel with Hilt under a lazy class key: BindsModule maps the key to
 * the ViewModel itself, and KeyModule maps the same key to true in Hilt's key set. Neither outer
 * class can be instantiated.
 */
package com.zenvaria.tv.ui.screens.watchlist.calendar;

import androidx.lifecycle.ViewModel;
import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ReleaseCalendarViewModel_HiltModules {
  private ReleaseCalendarViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(ReleaseCalendarViewModel.class)
    public abstract ViewModel binds(ReleaseCalendarViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(ReleaseCalendarViewModel.class)
    public static boolean provide() {
      // The value carries no data; only the presence of the key in the set matters.
      return true;
    }
  }
}
