/*
 * Index lambda that reads items[i], throwing if out of range, and always returns null.
 */
package com.zenvaria.tv.ui.screens.tv.live

internal class SportsGuideStyleSportsPickerDialogLambdaInlinedItemsIndexedDefaultClosure0x7x0x0x2(private val items: List<Any?>) : (Int) -> Any? {
  override fun invoke(i: Int): Any? { items[i]; return null }
}
