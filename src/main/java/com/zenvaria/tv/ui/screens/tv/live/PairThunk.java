/*
 * Holds two untyped captures and, on invoke, casts them to the pair of types that the kind's
 * branch expects, then calls that branch's static helper and returns the result.
 */
package com.zenvaria.tv.ui.screens.tv.live;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.platform.WindowInfo;

import kotlin.jvm.functions.Function1;

import unnamed.ZeroArgFunction;

/** Zero-argument callback over two captured values; the kind picks the helper and the casts. */
public final class PairThunk implements ZeroArgFunction {

  public final byte $kind;
  /**
   * Its type depends on kind: a Function1 for 0, a State for 1, a String for 2, and a WindowInfo
   * for any other kind.
   */
  public final Object first;
  public final Object second;

  public PairThunk(Object first, Object second, byte kind) {
    $kind = kind;
    this.first = first;
    this.second = second;
  }

  @Override
  public Object invoke() {
    switch ($kind) {
      case 0: return EpgGridKt.invokeWithPlacement((Function1) first, (ProgramPlacement) second);
      case 1: return LiveTvScreenKt$LiveTvScreen$46$1.deriveFromStates((State) first, (State) second);
      case 2:
        {
          // Kind 2 casts first to String and second to MutableState, then passes them in reversed
          // order, state first.
          String dateKey = (String) first;
          return LiveTvScreenKt$LiveTvScreen$91$1.storeValue(((MutableState) second), dateKey);
        }
      default: return PlaylistDropdownKt$PlaylistDropdown$6$1$1.isWindowFocusedAndRowPlaced((WindowInfo) first, (MutableState) second);
    }
  }
}
