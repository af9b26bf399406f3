package com.zenvaria.tv.ui.screens.music

// Default content type of the shelf items: none for every item.
object HomeShelvesNoKey : Function1<Any?, Nothing?> {
    /**
     * Every shelf item shares one content type, null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
