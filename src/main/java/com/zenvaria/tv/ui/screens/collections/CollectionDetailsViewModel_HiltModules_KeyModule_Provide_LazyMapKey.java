/*
 * Pairs the string form of the lazy map key used by KeyModule's entry with a field whose type is
 * the view model class that the string names.
 */
package com.zenvaria.tv.ui.screens.collections;

public final class CollectionDetailsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * This field's type keeps the view model class referenced while the key is kept as a string.
   */
  static CollectionDetailsViewModel keepFieldType;

  /**
   * Must match the fully qualified class name used as the lazy map key.
   */
  public static String lazyClassKeyName = "com.zenvaria.tv.ui.screens.collections.CollectionDetailsViewModel";
}
