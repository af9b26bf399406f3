/*
 * Supplies the view model's full class name as the string form of the lazy map key.
 */
package com.zenvaria.tv.ui.screens.tv.live;

public final class SportsScoreAlertViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SportsScoreAlertViewModel keepFieldType;

  public static String lazyClassKeyName = "com.zenvaria.tv.ui.screens.tv.live.SportsScoreAlertViewModel";
}
