package com.zenvaria.tv.ui.screens.tv.live;

import com.zenvaria.tv.data.model.IptvChannel;

import kotlin.jvm.functions.Function2;

/** Two-argument callback over an index and an item; the kind picks the helper and the item type. */
public final class IndexedItemDispatcher implements Function2 {

  public final byte $kind;

  public IndexedItemDispatcher(byte kind) {
    $kind = kind;
  }

  @Override
  public Object invoke(Object index, Object item) {
    // The index always arrives boxed as an Integer, while the item type depends on the kind.
    switch ($kind) {
      case 0: return FullscreenGuideOverlayKt.programItemKey(((Integer) index), (GuideProgramItem) item);
      case 1: return LiveTvScreenKt$LiveTvScreen$104$3$3$1$1.indexedChannelKey(((Integer) index), (IptvChannel) item);
      case 2: return MultiviewPickerKt.pickerRowKey((Integer) index, (PickerRow) item);
      default: return TouchCategoryRailKt.railItemKey(((Integer) index), (TouchCategoryRailItem) item);
    }
  }
}
