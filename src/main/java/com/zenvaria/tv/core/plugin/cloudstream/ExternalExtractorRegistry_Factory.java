/*
 * Supplies a new ExternalExtractorRegistry on each get or newInstance call, while create returns a
 * single factory shared through a holder class that the JVM initializes on first use.
 */
package com.zenvaria.tv.core.plugin.cloudstream;

import dagger.internal.Factory;

public final class ExternalExtractorRegistry_Factory implements Factory<ExternalExtractorRegistry> {
  @Override
  public ExternalExtractorRegistry get() {
    return newInstance();
  }

  public static ExternalExtractorRegistry_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ExternalExtractorRegistry newInstance() {
    return new ExternalExtractorRegistry();
  }

  private static final class InstanceHolder {
    static final ExternalExtractorRegistry_Factory INSTANCE = new ExternalExtractorRegistry_Factory();
  }
}
