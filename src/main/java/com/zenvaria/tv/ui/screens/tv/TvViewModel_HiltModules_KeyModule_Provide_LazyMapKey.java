/*
 * Stores TvViewModel's class name as a string for the key-set lazy class key, plus a typed field.
 */
package com.zenvaria.tv.ui.screens.tv;

public final class TvViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static TvViewModel keepFieldType;

  public static String lazyClassKeyName = "com.zenvaria.tv.ui.screens.tv.TvViewModel";

  public TvViewModel_HiltModules_KeyModule_Provide_LazyMapKey() {
  }
}
