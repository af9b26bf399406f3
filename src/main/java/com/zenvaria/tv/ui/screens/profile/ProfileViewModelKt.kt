/*
 * True only when the target is the active profile and no profile switch, manage mode or PIN dialog
 * is pending.
 */
package com.zenvaria.tv.ui.screens.profile

fun ProfileUiState.canFinishSelection(targetProfileId: String?): Boolean {
    return targetProfileId != null &&
        activeProfile?.id == targetProfileId &&
        !isSwitchingProfile &&
        !isManageMode &&
        !showPinDialog
}
