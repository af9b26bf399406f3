/*
 * Registers ServiceHomeViewModel in Hilt's view model map through two Dagger modules that share
 * one lazy class key. BindsModule maps the key to the view model, and KeyModule enters the same
 * key in the key set. Both must use that same key, or the entry is not found.
 */
package com.zenvaria.tv.ui.screens.collections;

import androidx.lifecycle.ViewModel;
import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ServiceHomeViewModel_HiltModules {
  /**
   * Private, because the holder only groups the two modules.
   */
  private ServiceHomeViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts ServiceHomeViewModel into the multibound map under a lazy class key, so the class is not
     * loaded until it is looked up.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(ServiceHomeViewModel.class)
    public abstract ViewModel binds(ServiceHomeViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The true entry marks ServiceHomeViewModel as present in the key map under the same lazy key.
     */
    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(ServiceHomeViewModel.class)
    public static boolean provide() {
       return true;
    }
  }
}
