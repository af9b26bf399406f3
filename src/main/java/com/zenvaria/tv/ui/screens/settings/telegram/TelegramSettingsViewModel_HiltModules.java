/*
 * Registers TelegramSettingsViewModel with Hilt's view-model map in two parts. BindsModule binds
 * the class as a ViewModel under a lazy class key, and KeyModule adds that same key to the key
 * set.
 */
package com.zenvaria.tv.ui.screens.settings.telegram;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TelegramSettingsViewModel_HiltModules {
  @dagger.Module
  public abstract static class BindsModule {
    @Binds
    @IntoMap
    @LazyClassKey(TelegramSettingsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(TelegramSettingsViewModel vm);

    private BindsModule() {
    }
  }

  @dagger.Module
  public static final class KeyModule {
    @Provides
    @IntoMap
    @LazyClassKey(TelegramSettingsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The boolean carries no data beyond marking the key as present in the key set.
      return true;
    }

    private KeyModule() {
    }
  }

  /**
   * Never instantiated; only the nested modules are used.
   */
  private TelegramSettingsViewModel_HiltModules() {
  }
}
