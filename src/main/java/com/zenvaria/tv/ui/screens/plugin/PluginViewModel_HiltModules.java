package com.zenvaria.tv.ui.screens.plugin;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

import unnamed.ViewModelRef;

public final class PluginViewModel_HiltModules {
  private PluginViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts PluginViewModel into the multibound map under a lazy class key, so the class is not
     * loaded until it is looked up.
     */
    @Binds
    @IntoMap
    @LazyClassKey(PluginViewModel.class)
    public abstract ViewModelRef binds(PluginViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The true entry marks PluginViewModel as present in the key map under the same lazy key.
     */
    @Provides
    @IntoMap
    @LazyClassKey(PluginViewModel.class)
    public static boolean provide() {
       return true;
    }
  }
}
