package com.zenvaria.tv

import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

/**
 * The application: builds the Hilt singleton graph before anything else runs, and hands
 * WorkManager the Hilt worker factory so that workers get their dependencies.
 */
@HiltAndroidApp
class ZenvariaApplication : Hilt_ZenvariaApplication(), Configuration.Provider {
    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()
}
