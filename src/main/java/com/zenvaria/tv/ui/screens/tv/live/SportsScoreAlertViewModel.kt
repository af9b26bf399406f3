package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.repository.SportsMetadataRepository
import com.zenvaria.tv.data.repository.SportsPreferencesRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.lifecycle.ViewModel

/** Exposes the sports preferences and the team-metadata repository to the score alert UI. */
@HiltViewModel
class SportsScoreAlertViewModel @Inject constructor(
    val preferences: SportsPreferencesRepository,
    val metadata: SportsMetadataRepository,
) : ViewModel()
