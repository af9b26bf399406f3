/*
 * Registers TvViewModel with Hilt's view-model multibindings through two Dagger modules. One binds
 * the injected instance into the ViewModel map, and the other adds a true marker to the key set.
 * Both use the same lazy class key, so the two entries line up under one key.
 */
package com.zenvaria.tv.ui.screens.tv;

import androidx.lifecycle.ViewModel;
import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TvViewModel_HiltModules {
  /**
   * The private constructor means the holder only groups the nested modules and is never
   * instantiated.
   */
  private TvViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts TvViewModel into the multibound map under a lazy class key, so the class is not
     * loaded until it is looked up.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(TvViewModel.class)
    public abstract ViewModel binds(TvViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The true entry marks TvViewModel as present in the key map under the same lazy key.
     */
    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(TvViewModel.class)
    public static boolean provide() {
       return true;
    }
  }
}
