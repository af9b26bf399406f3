/*
 * Records the view-model class name as a string for KeyModule's lazy class key, with a typed
 * static field naming the class.
 */
package com.zenvaria.tv.ui.screens.settings.telegram;

public final class TelegramSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static TelegramSettingsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.zenvaria.tv.ui.screens.settings.telegram.TelegramSettingsViewModel";

  public TelegramSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey() {
  }
}
