/*
 * Lets Dagger obtain the plugin Moshi: get calls the static provideMoshi, which runs pluginMoshi
 * through the module and rejects a null result.
 */
package com.zenvaria.tv.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides the plugin system's Moshi through AppModule.provideMoshi; it has no dependencies, so
 * one shared factory serves every caller.
 */
public final class AppModule_ProvideMoshiFactory implements Factory<Moshi> {
  @Override
  public Moshi get() {
    return provideMoshi();
  }

  public static AppModule_ProvideMoshiFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Moshi provideMoshi() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMoshi());
  }

  private static final class InstanceHolder {
    /**
     * The instance is built on the first load of the holder, which happens on the first create
     * call.
     */
    static final AppModule_ProvideMoshiFactory INSTANCE = new AppModule_ProvideMoshiFactory();
  }
}
