package com.zenvaria.tv.ui.screens.tv.live;

import androidx.compose.ui.geometry.Offset;

import kotlin.jvm.functions.Function1;

import unnamed.ZeroArgFunction;

/** Offset handler that passes the tap offset and a captured action to the helper picked by kind. */
public final class OffsetActionDispatcher implements Function1 {

  public final byte $kind;
  public final ZeroArgFunction action;

  public OffsetActionDispatcher(ZeroArgFunction action, byte kind) {
    $kind = kind;
    this.action = action;
  }

  @Override
  public Object invoke(Object value) {
    // The cast throws if the argument is not an Offset.
    Offset it = (Offset) value;
    // Kinds 0 and 1 are explicit; every other value dispatches to onTapDismiss.
    switch ($kind) {
      case 0: return CategorySidebarKt$SearchEntry$7$1.onTapGesture(action, it);
      case 1: return LiveTvScreenKt$FullscreenSourcesOverlay$4$3$1$1$1.onTap(action, it);
      default: return SearchOverlayKt$SearchOverlay$5$1.onTapDismiss(action, it);
    }
  }
}
