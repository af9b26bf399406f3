package com.zenvaria.tv.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides the plugin system's Moshi through PluginModule.provideMoshi; it has no dependencies, so
 * one shared factory serves every caller.
 */
public final class PluginModule_ProvideMoshiFactory implements Factory<Moshi> {
  @Override
  public Moshi get() {
    return provideMoshi();
  }

  public static PluginModule_ProvideMoshiFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Moshi provideMoshi() {
    return Preconditions.checkNotNullFromProvides(PluginModule.INSTANCE.provideMoshi());
  }

  private static final class InstanceHolder {
    static final PluginModule_ProvideMoshiFactory INSTANCE = new PluginModule_ProvideMoshiFactory();
  }
}
