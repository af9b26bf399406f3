/*
 * Stores LiveTvStartupViewModel's class name as a string for BindsModule's lazy class key, plus a
 * typed field.
 */
package com.zenvaria.tv.ui.screens.tv;

public final class LiveTvStartupViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static LiveTvStartupViewModel keepFieldType;

  public static String lazyClassKeyName = "com.zenvaria.tv.ui.screens.tv.LiveTvStartupViewModel";

  public LiveTvStartupViewModel_HiltModules_BindsModule_Binds_LazyMapKey() {
  }
}
