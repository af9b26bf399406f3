package com.zenvaria.tv.ui.screens.tv.live;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

import unnamed.ViewModelRef;

/**
 * Holds the Dagger modules that enter SportsScoreAlertViewModel into the class-keyed multibinding
 * maps.
 */
public final class SportsScoreAlertViewModel_HiltModules {
  private SportsScoreAlertViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the view model into the lazily class-keyed map as a ViewModelRef.
     */
    @Binds
    @IntoMap
    @LazyClassKey(SportsScoreAlertViewModel.class)
    public abstract ViewModelRef binds(SportsScoreAlertViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Records the class in the key map; the value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(SportsScoreAlertViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
