/*
 * Builds ExternalExtensionLoader objects for Dagger from an Android Context provider and an
 * extractor registry provider. get resolves both providers and passes the values to newInstance,
 * which calls the constructor directly, so each get yields a new loader.
 */
package com.zenvaria.tv.core.plugin.cloudstream;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ExternalExtensionLoader_Factory implements Factory<ExternalExtensionLoader> {
  private final Provider<Context> contextProvider;

  private final Provider<ExternalExtractorRegistry> extractorRegistryProvider;

  /**
   * Private so construction goes through create, which wraps the two providers unchanged.
   */
  private ExternalExtensionLoader_Factory(Provider<Context> contextProvider,
      Provider<ExternalExtractorRegistry> extractorRegistryProvider) {
    this.contextProvider = contextProvider;
    this.extractorRegistryProvider = extractorRegistryProvider;
  }

  @Override
  public ExternalExtensionLoader get() {
    return newInstance(contextProvider.get(), extractorRegistryProvider.get());
  }

  public static ExternalExtensionLoader_Factory create(Provider<Context> contextProvider,
      Provider<ExternalExtractorRegistry> extractorRegistryProvider) {
    return new ExternalExtensionLoader_Factory(contextProvider, extractorRegistryProvider);
  }

  /**
   * Lets code that already holds a Context and a registry build a loader without providers.
   */
  public static ExternalExtensionLoader newInstance(Context context,
      ExternalExtractorRegistry extractorRegistry) {
    return new ExternalExtensionLoader(context, extractorRegistry);
  }
}
