/*
 * Captures an item and a boolean, then on invoke passes both, together with the List argument, to
 * one of three updateList helpers chosen by kind, returning that helper's result.
 */
package com.zenvaria.tv.ui.screens.tv.live;

import com.zenvaria.tv.data.model.SportsReminder;

import java.util.List;

import kotlin.jvm.functions.Function1;

/** List callback over a captured event or reminder and a flag; the kind picks the helper. */
public final class SportsEventListFilter implements Function1 {

  public final byte $kind;
  public final Object item;
  public final boolean flag;

  public SportsEventListFilter(Object item, boolean flag, byte kind) {
    $kind = kind;
    this.item = item;
    this.flag = flag;
  }

  @Override
  public Object invoke(Object value) {
    // Kinds 0 and 1 cast item to SportsGuideEvent, and any other kind casts it to SportsReminder,
    // so a mismatched capture throws ClassCastException only at invoke time.
    switch ($kind) {
      case 0: return LiveTvScreenKt$LiveTvScreen$104$1$13$20$1$1.updateList((SportsGuideEvent) item, flag, (List) value);
      case 1: return LiveTvScreenKt$LiveTvScreen$104$1$15$1$16$1$1.updateList((SportsGuideEvent) item, flag, (List) value);
      default: return LiveTvScreenKt$LiveTvScreen$104$3$17$6$1$1.updateList((SportsReminder) item, flag, (List) value);
    }
  }
}
