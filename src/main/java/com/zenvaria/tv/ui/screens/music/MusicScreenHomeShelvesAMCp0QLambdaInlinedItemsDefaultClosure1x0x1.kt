package com.zenvaria.tv.ui.screens.music

// Default content type of the shelf rows: none for every row.
object MusicScreenHomeShelvesAMCp0QLambdaInlinedItemsDefaultClosure1x0x1 : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
