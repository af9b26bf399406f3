package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.repository.SportsPreferencesRepository
import javax.inject.Inject
import androidx.lifecycle.ViewModel

/**
 * Exposes the injected preferences repository directly to callers.
 */
internal class SportsReminderViewModel @Inject constructor(
    val preferences: SportsPreferencesRepository
) : ViewModel()
