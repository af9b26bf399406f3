/*
 * Names the lazy key under which KeyModule marks LoginViewModel present, as a string plus a field
 * typed to that class.
 */
package com.zenvaria.tv.ui.screens.login;

public final class LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * This field's type keeps the view model class referenced while the key is kept as a string.
   */
  static LoginViewModel keepFieldType;

  /**
   * Must match the fully qualified class name used as the lazy map key.
   */
  public static String lazyClassKeyName = "com.zenvaria.tv.ui.screens.login.LoginViewModel";
}
