/*
 * Declares two Dagger modules that register SportsReminderViewModel with Hilt's view-model maps,
 * both keyed lazily by the view model class: one binds the instance as a ViewModel, and the other
 * adds a true entry to the key-set map.
 */
package com.zenvaria.tv.ui.screens.tv.live;

import androidx.lifecycle.ViewModel;
import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SportsReminderViewModel_HiltModules {
  private SportsReminderViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the view model into a map keyed lazily by its class, typed as ViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(SportsReminderViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(SportsReminderViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SportsReminderViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is a constant marker; the class key is what the key-set map records.
      return true;
    }
  }
}
