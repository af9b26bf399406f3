/*
 * Supplies PluginViewModel instances for Dagger. The get method takes a PluginManager and a
 * Context from their providers and builds the view model through newInstance.
 */
package com.zenvaria.tv.ui.screens.plugin;

import android.content.Context;

import com.zenvaria.tv.core.plugin.PluginManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PluginViewModel_Factory implements Factory<PluginViewModel> {
  /**
   * The providers are held rather than resolved at construction, so each dependency is fetched
   * only when get runs.
   */
  private final Provider<PluginManager> pluginManagerProvider;

  private final Provider<Context> contextProvider;

  private PluginViewModel_Factory(Provider<PluginManager> pluginManagerProvider,
      Provider<Context> contextProvider) {
    this.pluginManagerProvider = pluginManagerProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Every call constructs a new PluginViewModel, because this factory keeps no instance between
   * calls.
   */
  @Override
  public PluginViewModel get() {
    return newInstance(pluginManagerProvider.get(), contextProvider.get());
  }

  public static PluginViewModel_Factory create(Provider<PluginManager> pluginManagerProvider,
      Provider<Context> contextProvider) {
    return new PluginViewModel_Factory(pluginManagerProvider, contextProvider);
  }

  /**
   * Builds the view model directly from supplied dependencies without going through the providers;
   * get delegates here.
   */
  public static PluginViewModel newInstance(PluginManager pluginManager, Context context) {
    return new PluginViewModel(pluginManager, context);
  }
}
