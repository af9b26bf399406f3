/*
 * Registers PluginViewModel with Hilt's view-model map. One module binds the instance into the
 * map, and the other adds its key to the key set.
 */
package com.zenvaria.tv.ui.screens.plugin;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PluginViewModel_HiltModules {
  private PluginViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Contributes PluginViewModel as a ViewModel map entry keyed lazily by its class name.
     */
    @Binds
    @IntoMap
    @LazyClassKey(PluginViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(PluginViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value true only marks the key as present in the key set.
     */
    @Provides
    @IntoMap
    @LazyClassKey(PluginViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
       return true;
    }
  }
}
