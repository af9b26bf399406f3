/*
 * Kinds of action an EPG interaction can resolve to, including NoOp.
 */
package com.zenvaria.tv.ui.screens.tv.live

enum class EpgInteractionAction {
    PlayLiveMini,
    PlayLiveFullscreen,
    PlayCatchup,
    ResolveVodOrPlayFullscreen,
    ShowVodDialog,
    ShowProgrammeInfo,
    NoOp
}
