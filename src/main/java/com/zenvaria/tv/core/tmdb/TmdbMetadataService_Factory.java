/*
 * Supplies a new TmdbMetadataService on each get or newInstance call; create returns one factory
 * instance with no dependencies, held in a holder class the JVM initializes once.
 */
package com.zenvaria.tv.core.tmdb;

import dagger.internal.Factory;

public final class TmdbMetadataService_Factory implements Factory<TmdbMetadataService> {
  @Override
  public TmdbMetadataService get() {
    return newInstance();
  }

  public static TmdbMetadataService_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static TmdbMetadataService newInstance() {
    return new TmdbMetadataService();
  }

  private static final class InstanceHolder {
    static final TmdbMetadataService_Factory INSTANCE = new TmdbMetadataService_Factory();
  }
}
