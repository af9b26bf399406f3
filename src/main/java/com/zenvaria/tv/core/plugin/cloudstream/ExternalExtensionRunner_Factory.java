/*
 * Builds ExternalExtensionRunner objects for Dagger from four providers: the extension loader, the
 * extractor registry and two TMDB services. create stores the providers, and get resolves all four
 * and passes them to newInstance, which calls the runner constructor, so every get yields a new
 * runner.
 */
package com.zenvaria.tv.core.plugin.cloudstream;

import com.zenvaria.tv.core.tmdb.TmdbMetadataService;
import com.zenvaria.tv.core.tmdb.TmdbService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ExternalExtensionRunner_Factory implements Factory<ExternalExtensionRunner> {
  private final Provider<ExternalExtensionLoader> extensionLoaderProvider;

  private final Provider<ExternalExtractorRegistry> extractorRegistryProvider;

  private final Provider<TmdbMetadataService> tmdbMetadataServiceProvider;

  private final Provider<TmdbService> tmdbServiceProvider;

  /**
   * Private; instances come only from create.
   */
  private ExternalExtensionRunner_Factory(
      Provider<ExternalExtensionLoader> extensionLoaderProvider,
      Provider<ExternalExtractorRegistry> extractorRegistryProvider,
      Provider<TmdbMetadataService> tmdbMetadataServiceProvider,
      Provider<TmdbService> tmdbServiceProvider) {
    this.extensionLoaderProvider = extensionLoaderProvider;
    this.extractorRegistryProvider = extractorRegistryProvider;
    this.tmdbMetadataServiceProvider = tmdbMetadataServiceProvider;
    this.tmdbServiceProvider = tmdbServiceProvider;
  }

  @Override
  public ExternalExtensionRunner get() {
    // Providers are resolved in constructor order: loader, registry, metadata service, then TMDB
    // service; if any provider throws, no runner is built.
    return newInstance(extensionLoaderProvider.get(), extractorRegistryProvider.get(), tmdbMetadataServiceProvider.get(), tmdbServiceProvider.get());
  }

  public static ExternalExtensionRunner_Factory create(
      Provider<ExternalExtensionLoader> extensionLoaderProvider,
      Provider<ExternalExtractorRegistry> extractorRegistryProvider,
      Provider<TmdbMetadataService> tmdbMetadataServiceProvider,
      Provider<TmdbService> tmdbServiceProvider) {
    return new ExternalExtensionRunner_Factory(extensionLoaderProvider, extractorRegistryProvider, tmdbMetadataServiceProvider, tmdbServiceProvider);
  }

  /**
   * Direct construction path for callers holding all four dependencies; the arguments pass
   * straight through in constructor order.
   */
  public static ExternalExtensionRunner newInstance(ExternalExtensionLoader extensionLoader,
      ExternalExtractorRegistry extractorRegistry, TmdbMetadataService tmdbMetadataService,
      TmdbService tmdbService) {
    return new ExternalExtensionRunner(extensionLoader, extractorRegistry, tmdbMetadataService, tmdbService);
  }
}
