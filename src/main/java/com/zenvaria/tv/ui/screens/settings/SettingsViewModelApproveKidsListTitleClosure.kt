/*
 * Approves one list title for kids content, then ends the approval session and shows a success
 * toast that names that title.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.repository.KidsContentFilter
import com.zenvaria.tv.data.repository.KidsListApprovalSession
import com.zenvaria.tv.ui.screens.home.ToastType
import kotlinx.coroutines.flow.update

internal class SettingsViewModelApproveKidsListTitleClosure(
    private val filter: KidsContentFilter,
    private val session: KidsListApprovalSession,
    private val item: MediaItem,
    private val model: SettingsViewModel,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Approval runs first, so if it throws, the stored session and the UI state stay
        // unchanged.
        filter.approveListTitle(session, item)
        model.kidsListApprovalSession = null
        // Clearing both the model's session field and the dialog state closes the flow, and the
        // item's title fills the toast string's format argument.
        model._uiState.update {
            it.copy(
                kidsListApproval = null,
                toastMessage = SettingsMessage.Res(
                    R.string.kids_list_title_approved,
                    listOf(item.title),
                ),
                toastType = ToastType.SUCCESS,
            )
        }
    }
}
