/*
 * Dagger factory for CastManager. create wraps a context provider behind the private constructor.
 * get asks that provider for a context and hands it to newInstance, which calls the CastManager
 * constructor directly.
 */
package com.zenvaria.tv.cast;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Builds the cast manager; each get pulls a new value from the context provider.
 */
public final class CastManager_Factory implements Factory<CastManager> {
  private final Provider<Context> contextProvider;

  private CastManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CastManager get() {
    return newInstance(contextProvider.get());
  }

  /**
   * Only the provider is kept, and no CastManager is cached, so every get builds another one.
   */
  public static CastManager_Factory create(Provider<Context> contextProvider) {
    return new CastManager_Factory(contextProvider);
  }

  public static CastManager newInstance(Context context) {
    return new CastManager(context);
  }
}
