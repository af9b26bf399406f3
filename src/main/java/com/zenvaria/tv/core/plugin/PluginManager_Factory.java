/*
 * Builds PluginManager instances for Dagger from six providers: a plugin data store, the plugin
 * runtime, the external repo parser, the extension loader and extension runner, and the cloud sync
 * invalidation bus. create stores the providers, and get resolves them and hands the values to
 * newInstance, which calls the PluginManager constructor directly.
 */
package com.zenvaria.tv.core.plugin;

import com.zenvaria.tv.core.plugin.cloudstream.ExternalExtensionLoader;
import com.zenvaria.tv.core.plugin.cloudstream.ExternalExtensionRunner;
import com.zenvaria.tv.core.plugin.cloudstream.ExternalRepoParser;
import com.zenvaria.tv.data.local.PluginDataStore;
import com.zenvaria.tv.data.repository.CloudSyncInvalidationBus;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PluginManager_Factory implements Factory<PluginManager> {
  /**
   * Each provider field is read only inside get, so resolving a dependency waits until a
   * PluginManager is actually requested.
   */
  private final Provider<PluginDataStore> dataStoreProvider;

  private final Provider<PluginRuntime> runtimeProvider;

  private final Provider<ExternalRepoParser> externalRepoParserProvider;

  private final Provider<ExternalExtensionLoader> externalExtensionLoaderProvider;

  private final Provider<ExternalExtensionRunner> externalExtensionRunnerProvider;

  private final Provider<CloudSyncInvalidationBus> invalidationBusProvider;

  /**
   * Private so instances come only through create; the providers are stored as given, with no null
   * check.
   */
  private PluginManager_Factory(Provider<PluginDataStore> dataStoreProvider,
      Provider<PluginRuntime> runtimeProvider,
      Provider<ExternalRepoParser> externalRepoParserProvider,
      Provider<ExternalExtensionLoader> externalExtensionLoaderProvider,
      Provider<ExternalExtensionRunner> externalExtensionRunnerProvider,
      Provider<CloudSyncInvalidationBus> invalidationBusProvider) {
    this.dataStoreProvider = dataStoreProvider;
    this.runtimeProvider = runtimeProvider;
    this.externalRepoParserProvider = externalRepoParserProvider;
    this.externalExtensionLoaderProvider = externalExtensionLoaderProvider;
    this.externalExtensionRunnerProvider = externalExtensionRunnerProvider;
    this.invalidationBusProvider = invalidationBusProvider;
  }

  @Override
  public PluginManager get() {
    return newInstance(dataStoreProvider.get(), runtimeProvider.get(), externalRepoParserProvider.get(), externalExtensionLoaderProvider.get(), externalExtensionRunnerProvider.get(), invalidationBusProvider.get());
  }

  public static PluginManager_Factory create(Provider<PluginDataStore> dataStoreProvider,
      Provider<PluginRuntime> runtimeProvider,
      Provider<ExternalRepoParser> externalRepoParserProvider,
      Provider<ExternalExtensionLoader> externalExtensionLoaderProvider,
      Provider<ExternalExtensionRunner> externalExtensionRunnerProvider,
      Provider<CloudSyncInvalidationBus> invalidationBusProvider) {
    return new PluginManager_Factory(dataStoreProvider, runtimeProvider, externalRepoParserProvider, externalExtensionLoaderProvider, externalExtensionRunnerProvider, invalidationBusProvider);
  }

  /**
   * Lets callers that already hold all six dependencies build a PluginManager without providers;
   * the argument order must match the PluginManager constructor.
   */
  public static PluginManager newInstance(PluginDataStore dataStore, PluginRuntime runtime,
      ExternalRepoParser externalRepoParser, ExternalExtensionLoader externalExtensionLoader,
      ExternalExtensionRunner externalExtensionRunner,
      CloudSyncInvalidationBus invalidationBus) {
    return new PluginManager(dataStore, runtime, externalRepoParser, externalExtensionLoader, externalExtensionRunner, invalidationBus);
  }
}
