/*
 * Registers LiveTvStartupViewModel with Hilt's view-model map in two parts. BindsModule binds the
 * class as a ViewModel under a lazy class key, and KeyModule puts the same key into the key set.
 */
package com.zenvaria.tv.ui.screens.tv;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import androidx.lifecycle.ViewModel;

public final class LiveTvStartupViewModel_HiltModules {
  @dagger.Module
  public abstract static class BindsModule {
    @Binds
    @IntoMap
    @LazyClassKey(LiveTvStartupViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(LiveTvStartupViewModel vm);

    private BindsModule() {
    }
  }

  @dagger.Module
  public static final class KeyModule {
    @Provides
    @IntoMap
    @LazyClassKey(LiveTvStartupViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The boolean only marks the key as present; no other data is carried.
      return true;
    }

    private KeyModule() {
    }
  }

  private LiveTvStartupViewModel_HiltModules() {
  }
}
