/*
 * Callback that dismisses the import result. The stored actions must be a MusicActions, or
 * invoking it throws.
 */
package com.zenvaria.tv.ui.screens.music

internal class MusicScreenMyMusicViewClosure1x1x3x1x1x1x1(
    private val actions: Any?,
) : Function0<Unit> {
    override fun invoke() {
        (this.actions as MusicActions).dismissImportResult()
    }
}
