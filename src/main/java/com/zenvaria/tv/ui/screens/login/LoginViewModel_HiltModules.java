/*
 * Registers LoginViewModel in Hilt's view model map in two halves. BindsModule binds the instance
 * under a lazy class key. KeyModule adds a true entry under the same key to the key set, so a
 * lookup by that class name finds it. Both keys must name the same class.
 */
package com.zenvaria.tv.ui.screens.login;

import androidx.lifecycle.ViewModel;
import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LoginViewModel_HiltModules {
  private LoginViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts LoginViewModel into the multibound map under a lazy class key, so the class is not
     * loaded until it is looked up.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(LoginViewModel.class)
    public abstract ViewModel binds(LoginViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The true entry marks LoginViewModel as present in the key map under the same lazy key.
     */
    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(LoginViewModel.class)
    public static boolean provide() {
       return true;
    }
  }
}
