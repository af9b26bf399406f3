// Stand-in for the app's realtime updates from the cloud account (Supabase realtime, whose client
// is not among the app's libraries, and whose host is not built in). Only the members the app calls.
package com.zenvaria.tv.data.repository

import javax.inject.Inject
import javax.inject.Singleton

/** Started after sign-in when the build enables realtime cloud sync; stopped on sign-out. */
@Singleton
class RealtimeSyncManager @Inject constructor() {
    fun start() = Unit

    fun stop() = Unit
}
