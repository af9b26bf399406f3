/*
 * Bundles a two-argument function, a CategoryMenuState and a MutableState into a no-argument
 * Function0; invoke forwards the same three captures to one of four static CategorySidebarKt
 * helpers selected by the kind byte and returns that helper's result unchanged.
 */
package com.zenvaria.tv.ui.screens.tv.live;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.functions.Function0;

/** Zero-argument callback of the category sidebar; the kind picks which helper it forwards to. */
public final class CategorySidebarInvoker implements Function0 {

  public final byte kind;
  public final Function2 function;
  public final CategoryMenuState menuState;
  public final MutableState selectedState;

  public CategorySidebarInvoker(Function2 function, CategoryMenuState menuState, MutableState selectedState, byte kind) {
    this.kind = kind;
    this.function = function;
    this.menuState = menuState;
    this.selectedState = selectedState;
  }

  @Override
  public Object invoke() {
    // Kinds 0, 1 and 2 map one-to-one onto the first three helpers; any other byte, 3 or 100
    // alike, goes to forwardMenuCallback.
    switch (kind) {
      case 0: return CategorySidebarKt.invokeMenuCallback(function, menuState, selectedState);
      case 1: return CategorySidebarKt.applyMenuCallback(function, menuState, selectedState);
      case 2: return CategorySidebarKt.dispatchMenuCallback(function, menuState, selectedState);
      default: return CategorySidebarKt.forwardMenuCallback(function, menuState, selectedState);
    }
  }
}
