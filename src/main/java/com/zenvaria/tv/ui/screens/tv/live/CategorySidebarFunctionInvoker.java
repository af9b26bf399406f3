/*
 * Wraps a captured three-argument function, a CategoryMenuState and a MutableState into a
 * zero-argument callback; each invoke hands all three captures to one static CategorySidebarKt
 * helper chosen by the byte kind and returns whatever that helper returns.
 */
package com.zenvaria.tv.ui.screens.tv.live;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function3;

import unnamed.ZeroArgFunction;

/** Zero-argument callback of the category sidebar over a three-argument function, picked by kind. */
public final class CategorySidebarFunctionInvoker implements ZeroArgFunction {

  public final byte $kind;
  public final Function3 function;
  public final CategoryMenuState menuState;
  public final MutableState selectedState;

  public CategorySidebarFunctionInvoker(Function3 function, CategoryMenuState menuState, MutableState selectedState, byte kind) {
    $kind = kind;
    this.function = function;
    this.menuState = menuState;
    this.selectedState = selectedState;
  }

  @Override
  public Object invoke() {
    // Only kind 0 reaches invokeMenuTripleCallback; every other byte, such as 1 or -3, falls to
    // applyMenuTripleCallback.
    switch ($kind) {
      case 0: return CategorySidebarKt.invokeMenuTripleCallback(function, menuState, selectedState);
      default: return CategorySidebarKt.applyMenuTripleCallback(function, menuState, selectedState);
    }
  }
}
