/*
 * Registers PlayerViewModel with Hilt's view model maps. One module binds the view model into the
 * map of view model providers, and the other puts a true entry into the key set. Both use the same
 * lazy class key.
 */
package com.zenvaria.tv.ui.screens.player;

import androidx.lifecycle.ViewModel;
import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Holds the two modules and nothing else; the private constructor keeps it from being
 * instantiated.
 */
public final class PlayerViewModel_HiltModules {
  private PlayerViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts PlayerViewModel into the multibound map under a lazy class key, so the class is not
     * loaded until it is looked up.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(PlayerViewModel.class)
    public abstract ViewModel binds(PlayerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The true entry marks PlayerViewModel as present in the key map under the same lazy key.
     */
    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(PlayerViewModel.class)
    public static boolean provide() {
       return true;
    }
  }
}
