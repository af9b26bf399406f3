package com.zenvaria.tv.ui.screens.settings.telegram;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

import unnamed.ViewModelRef;

/**
 * Hilt modules that register TelegramSettingsViewModel in multibound maps keyed lazily by its
 * class.
 */
public final class TelegramSettingsViewModel_HiltModules {
  @dagger.Module
  public abstract static class BindsModule {
    /**
     * Binds the view model into the map under its class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(TelegramSettingsViewModel.class)
    public abstract ViewModelRef binds(TelegramSettingsViewModel vm);

    private BindsModule() {
    }
  }

  @dagger.Module
  public static final class KeyModule {
    /**
     * The map entry value is always true; the key alone marks the class as present.
     */
    @Provides
    @IntoMap
    @LazyClassKey(TelegramSettingsViewModel.class)
    public static boolean provide() {
      return true;
    }

    private KeyModule() {
    }
  }

  private TelegramSettingsViewModel_HiltModules() {
  }
}
