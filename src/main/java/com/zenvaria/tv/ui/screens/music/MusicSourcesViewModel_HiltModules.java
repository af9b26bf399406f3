/*
 * Registers MusicSourcesViewModel in Hilt's view-model multibindings through two Dagger modules
 * that share one lazy class key. BindsModule maps that key to the injected view model, and
 * KeyModule adds a true entry to the key set under the same key. Both must name the same class, or
 * the map and the key set would disagree.
 */
package com.zenvaria.tv.ui.screens.music;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MusicSourcesViewModel_HiltModules {
  /**
   * The private constructor means the outer class only groups the two modules and is never
   * instantiated.
   */
  private MusicSourcesViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts the view model into Hilt's view-model map, keyed lazily by its class.
     */
    @Binds
    @IntoMap
    @LazyClassKey(MusicSourcesViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(MusicSourcesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The key module contributes a true entry under the same class key, marking this view model as
     * provided by Hilt.
     */
    @Provides
    @IntoMap
    @LazyClassKey(MusicSourcesViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
