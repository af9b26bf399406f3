/*
 * Two Robolectric lifecycle plugins that run before each test's application is set up and undo
 * state the previous test left in objects that live as long as the JVM. FreshComposeDispatcher
 * clears the scheduled flags of Compose's main dispatcher. StopPreviousAppCollectors cancels the
 * previous application's collector scope. Both reach private fields by reflection, so they depend
 * on the exact field names of the classes they read.
 */
package com.zenvaria.tv

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import org.robolectric.RuntimeEnvironment
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Lets Compose's main-thread dispatcher post again at the start of each Robolectric test (registered in
 * META-INF/services). It lives as long as the JVM here and posts to the main looper only while no post of its own is
 * waiting there: a test that ends with it waiting has it dropped when Robolectric empties the looper, and without
 * this no later test's screen would recompose on a state change. Its queued work runs at its next post.
 */
class FreshComposeDispatcher : TestEnvironmentLifecyclePlugin {

    override fun onSetupApplicationState() {
        val dispatcherClass = Class.forName("androidx.compose.ui.platform.AndroidUiDispatcher")
        // Reads the lazy holder without forcing it; a dispatcher that was never created has no
        // flags to clear, and the method returns.
        val main = (dispatcherClass.getDeclaredField("Main\$delegate").apply { isAccessible = true }.get(null) as Lazy<*>)
            .takeIf { it.isInitialized() }?.value as CoroutineContext?
        val dispatcher = main?.get(ContinuationInterceptor) ?: return
        for (flag in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch")) {
            // With both flags cleared, the dispatcher holds that nothing of its own is queued, so
            // its next dispatch posts again.
            dispatcherClass.getDeclaredField(flag).apply { isAccessible = true }.setBoolean(dispatcher, false)
        }
    }
}

/**
 * Stops the Kids starter rows' collector of the test that ran before (registered in META-INF/services). Each
 * Robolectric test makes a new application, and its collector, on a scope of its own, would otherwise keep watching the
 * JVM-wide profiles store and write every later test's Kids profile. The previous application is still in
 * [RuntimeEnvironment.application] when this runs.
 */
class StopPreviousAppCollectors : TestEnvironmentLifecyclePlugin {

    override fun onSetupApplicationState() {
        val app = RuntimeEnvironment.application as? ZenvariaApplication ?: return
        val starter = ZenvariaApplication::class.java.getDeclaredField("kidsStarterCatalogs").apply { isAccessible = true }
            .get(app) ?: return
        // Cancelling this scope ends only the old application's collector.
        val scope = starter.javaClass.getDeclaredField("scope").apply { isAccessible = true }.get(starter) as CoroutineScope
        scope.cancel()
    }
}
