/*
 * Pairs the string form of the lazy map key used by BindsModule's binding with a field whose type
 * is the view model class that the string names.
 */
package com.zenvaria.tv.ui.screens.collections;

public final class ServiceHomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * This field's type keeps the view model class referenced while the key is kept as a string.
   */
  static ServiceHomeViewModel keepFieldType;

  /**
   * Must match the fully qualified class name used as the lazy map key.
   */
  public static String lazyClassKeyName = "com.zenvaria.tv.ui.screens.collections.ServiceHomeViewModel";
}
