/*
 * Creates a new TmdbService per get or newInstance call; create hands out one shared factory from
 * a lazily initialized holder.
 */
package com.zenvaria.tv.core.tmdb;

import dagger.internal.Factory;

public final class TmdbService_Factory implements Factory<TmdbService> {
  @Override
  public TmdbService get() {
    return newInstance();
  }

  public static TmdbService_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static TmdbService newInstance() {
    return new TmdbService();
  }

  private static final class InstanceHolder {
    static final TmdbService_Factory INSTANCE = new TmdbService_Factory();
  }
}
