package com.zenvaria.tv.ui.screens.music

class MusicExtrasJumpBackInRowLambdaInlinedItemsIndexedDefaultClosure0x0x2(private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Read only so a bad index still throws; the value is unused.
        items.get(index)

        // Every item shares the null content type.
        return null
    }
}
