/*
 * Pairs the release-calendar ViewModel class with its fully qualified name as a string key.
 */
package com.zenvaria.tv.ui.screens.watchlist.calendar;

public final class ReleaseCalendarViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ReleaseCalendarViewModel keepFieldType;

  public static String lazyClassKeyName = "com.zenvaria.tv.ui.screens.watchlist.calendar.ReleaseCalendarViewModel";
}
