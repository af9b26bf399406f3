package com.zenvaria.tv.ui.screens.watchlist.calendar;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

import unnamed.ViewModelRef;

public final class ReleaseCalendarViewModel_HiltModules {
  private ReleaseCalendarViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts the view model into the map keyed lazily by its class.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ReleaseCalendarViewModel.class)
    public abstract ViewModelRef binds(ReleaseCalendarViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The key module contributes a true entry under the same class key, marking this view model as
     * present.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ReleaseCalendarViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
