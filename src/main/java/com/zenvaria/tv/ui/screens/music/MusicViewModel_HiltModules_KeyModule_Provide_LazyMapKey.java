/*
 * Names the class that KeyModule's provide entry is filed under in the lazy map, as a string key
 * with a typed field beside it.
 */
package com.zenvaria.tv.ui.screens.music;

public final class MusicViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * This field's type keeps the view model class referenced while the key is kept as a string.
   */
  static MusicViewModel keepFieldType;

  /**
   * Must match the fully qualified class name used as the lazy map key.
   */
  public static String lazyClassKeyName = "com.zenvaria.tv.ui.screens.music.MusicViewModel";
}
