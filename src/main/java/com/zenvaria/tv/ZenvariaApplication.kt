/*
 * Sets up process-wide work once injection is done. onCreate starts one coroutine that follows the
 * auth state for as long as the process lives, handing each value to onAuthState, and then starts
 * the Kids starter catalogs. WorkManager gets its configuration from the property below.
 */
package com.zenvaria.tv

import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import com.zenvaria.tv.data.repository.AuthRepository
import com.zenvaria.tv.data.repository.CloudSyncCoordinator
import com.zenvaria.tv.data.repository.CloudSyncRepository
import com.zenvaria.tv.data.repository.KidsStarterCatalogs
import com.zenvaria.tv.data.repository.RealtimeSyncManager
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The application: builds the Hilt singleton graph before anything else runs, hands WorkManager
 * the Hilt worker factory so that workers get their dependencies, starts or stops cloud sync
 * as the sign-in state changes, and starts the Kids profiles' starter rows.
 */
@HiltAndroidApp
class ZenvariaApplication : Hilt_ZenvariaApplication(), Configuration.Provider {
    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    @Inject
    lateinit var authRepository: AuthRepository

    @Inject
    lateinit var cloudSyncCoordinator: CloudSyncCoordinator

    @Inject
    lateinit var realtimeSyncManager: RealtimeSyncManager

    @Inject
    lateinit var cloudSyncRepository: CloudSyncRepository

    @Inject
    lateinit var kidsStarterCatalogs: KidsStarterCatalogs

    /** Lives as long as the process. */
    private val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * A new configuration is built on each read. Reading it before injection would throw, because
     * workerFactory is lateinit.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()

    override fun onCreate() {
        super.onCreate()
        val onAuthState = ZenvariaApplicationOnCreateClosure6x1(this)
        // The collection runs on the main dispatcher and does not end by itself. The SupervisorJob
        // parent keeps a failure here from cancelling other jobs in the scope.
        applicationScope.launch { authRepository.authState.collect { onAuthState(it) } }
        kidsStarterCatalogs.start()
    }
}
