package com.zenvaria.tv.ui.screens.tv.live;

import androidx.compose.runtime.State;
import androidx.compose.ui.geometry.Offset;

import kotlin.jvm.functions.Function1;

/** Offset handler that passes the tap offset and a captured state to the helper picked by kind. */
public final class StateOffsetDispatcher implements Function1 {

  public final byte $kind;
  public final State state;

  public StateOffsetDispatcher(State state, byte kind) {
    $kind = kind;
    this.state = state;
  }

  @Override
  public Object invoke(Object value) {
    Offset it = (Offset) value;
    // Kinds 0 and 1 reach the sidebar row's long-press and tap; anything else reaches the program
    // cell's tap.
    switch ($kind) {
      case 0: return CategorySidebarKt$SidebarRow$1$4$1.handleLongPress(state, it);
      case 1: return CategorySidebarKt$SidebarRow$1$4$1.handleTap(state, it);
      default: return ProgramCellKt$ProgramCell$12$1.handleTap(state, it);
    }
  }
}
