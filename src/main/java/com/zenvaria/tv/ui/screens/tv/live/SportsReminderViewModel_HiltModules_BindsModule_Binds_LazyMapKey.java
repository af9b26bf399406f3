/*
 * Supplies the view model's full class name as the string form of the lazy map key.
 */
package com.zenvaria.tv.ui.screens.tv.live;

public final class SportsReminderViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SportsReminderViewModel keepFieldType;

  public static String lazyClassKeyName = "com.zenvaria.tv.ui.screens.tv.live.SportsReminderViewModel";
}
