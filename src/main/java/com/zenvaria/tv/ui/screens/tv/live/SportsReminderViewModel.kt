/*
 * Hilt-built ViewModel with no state or logic of its own; it only exposes the injected sports
 * preferences repository to its callers.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.repository.SportsPreferencesRepository
import javax.inject.Inject
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel

@HiltViewModel
internal class SportsReminderViewModel @Inject constructor(
    val preferences: SportsPreferencesRepository
) : ViewModel()
