/*
 * Holds PluginViewModel's fully qualified name, used as the lazy class key for the BindsModule
 * binding.
 */
package com.zenvaria.tv.ui.screens.plugin;

public final class PluginViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static PluginViewModel keepFieldType;

  public static String lazyClassKeyName = "com.zenvaria.tv.ui.screens.plugin.PluginViewModel";
}
