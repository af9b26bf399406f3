/*
 * Lets Dagger obtain Gson: get and the static provideGson both call the module's provideGson and
 * reject a null result.
 */
package com.zenvaria.tv.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides Gson through AppModule.provideGson; it has no dependencies, so one shared factory
 * serves every caller.
 */
public final class AppModule_ProvideGsonFactory implements Factory<Gson> {
  @Override
  public Gson get() {
    return provideGson();
  }

  public static AppModule_ProvideGsonFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Gson provideGson() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideGson());
  }

  private static final class InstanceHolder {
    /**
     * The holder class is loaded on the first create call, which builds the one shared factory
     * lazily and without locking.
     */
    static final AppModule_ProvideGsonFactory INSTANCE = new AppModule_ProvideGsonFactory();
  }
}
