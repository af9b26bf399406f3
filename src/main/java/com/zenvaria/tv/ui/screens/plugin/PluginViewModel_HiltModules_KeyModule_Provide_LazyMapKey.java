/*
 * Holds PluginViewModel's fully qualified name, used as the lazy class key for the KeyModule
 * provide entry.
 */
package com.zenvaria.tv.ui.screens.plugin;

public final class PluginViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static PluginViewModel keepFieldType;

  public static String lazyClassKeyName = "com.zenvaria.tv.ui.screens.plugin.PluginViewModel";
}
