package com.zenvaria.tv.ui.startup

import android.content.Context
import androidx.lifecycle.ViewModel
import com.zenvaria.tv.data.repository.MediaRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * The start-up view model, built by its given factory from the media repository and the
 * application context.
 */
class StartupViewModel @Inject constructor(
    val mediaRepository: MediaRepository,
    @ApplicationContext val context: Context,
) : ViewModel()
