/*
 * Runs one of four suspending jobs, chosen by `idx`, and reuses the same untyped fields with
 * different casts in each branch. Branch 0 shares an upstream flow into a MutableSharedFlow
 * according to a SharingStarted strategy. Branch 1 moves a SeekableTransitionState toward a
 * target, or rewinds its fraction. Branch 2 performs an HTTPS GET and hands back a parsed JSON
 * object or an error message. Any other value runs an action while holding a lock. A wrong cast
 * for the selected branch throws a ClassCastException, except in branch 2, where it is caught.
 */
package unnamed

import androidx.compose.animation.core.SeekableTransitionState
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection

import javax.net.ssl.HttpsURLConnection

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first

import org.json.JSONObject

class SuspendingFetchLambda(
    private var idx: Byte,
    private var owner: Any?,
    private var context: Any?,
    private var argument: Any?,
    private val previous: Any?
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        when (idx) {
            // Here `owner` is the strategy, `context` is the upstream flow and `argument` is the
            // shared flow that receives values. Eagerly collects at once, and Lazily collects once
            // the subscriber condition is met.
            0.toByte() -> {
                val collector = context as Flow<Any?>
                val task = argument as MutableSharedFlow<Any?>
                val strategy = owner as SharingStarted

                when {
                    strategy === SharingStarted.Eagerly -> {
                        collector.collect(task)
                    }

                    strategy === SharingStarted.Lazily -> {
                        // Wait for the first subscriber before collecting
                        task.subscriptionCount.first(
                            SubscriptionPredicate(2, null, 1) as suspend (Int) -> Boolean
                        )
                        collector.collect(task)
                    }

                    else -> {
                        // Any other strategy turns the subscriber count into commands.
                        // distinctUntilChanged drops repeated commands, and collectLatest cancels
                        // the previous command's handler when a new command arrives.
                        strategy.command(task.subscriptionCount)
                            .distinctUntilChanged()
                            .collectLatest(
                                TaskCollector(collector, task, previous, null, 1)
                                    as suspend (SharingCommand) -> Unit
                            )
                    }
                }
            }

            1.toByte() -> {
                val transition = context as TransitionTarget
                val state = owner as SeekableTransitionState<TransitionTarget>
                val sample = argument as Transition<*>
                val updatedState = state.currentState

                if (updatedState != transition) {
                    state.animateTo(transition)
                } else {
                    // Already at the target: animate the fraction back to zero
                    val animationDuration = sample.totalDurationNanos / 1_000_000
                    val currentFraction = state.fraction
                    val spec = tween<Float>(
                        durationMillis = (currentFraction * animationDuration).toInt()
                    )

                    animate(
                        initialValue = currentFraction,
                        targetValue = 0.0f,
                        animationSpec = spec,
                        block = FractionAnimator(scope, state, transition)
                    )
                }
            }

            2.toByte() -> {
                val onError = previous as ExecutionCallback
                val onSuccess = argument as TaskContinuation
                var bRead: BufferedReader? = null
                var isR: InputStream? = null

                try {
                    // Every failure inside this try, including a failed cast of `owner` or of the
                    // connection to HttpsURLConnection, such as a plain-http URL, reaches the
                    // catch and is reported through `onError`.
                    val conn = (owner as UrlSource).url.openConnection() as HttpsURLConnection
                    conn.requestMethod = "GET"
                    conn.setRequestProperty("Accept", "application/json")

                    val headers = context as Map<String, String>
                    // Caller headers are set after Accept, and setRequestProperty replaces an
                    // existing value, so a caller-supplied Accept overrides the default.
                    headers.forEach { (k, v) -> conn.setRequestProperty(k, v) }

                    // Reading the response code sends the request. Only 200 counts as success, so
                    // any other status, including other 2xx codes, goes to `onError`.
                    val responseCode = conn.responseCode
                    when (responseCode) {
                        HttpURLConnection.HTTP_OK -> {
                            isR = conn.inputStream
                            bRead = BufferedReader(InputStreamReader(isR))
                            val res = StringBuilder()
                            var line: String?
                            while (bRead.readLine().also { line = it } != null) {
                                res.append(line)
                            }
                            bRead.close()
                            isR.close()
                            // A body that is not a JSON object makes JSONObject throw. That
                            // exception is caught below and reported as an error. An exception
                            // thrown by `onSuccess` itself is also routed to `onError`.
                            onSuccess.invoke(JSONObject(res.toString()))
                        }

                        else -> {
                            onError.invoke("Bad response code: $responseCode")
                        }
                    }
                } catch (e: Exception) {
                    // The exception's toString is used when it has no message, so the callback
                    // always receives a non-null text.
                    onError.invoke(e.message ?: e.toString())
                }
            }

            else -> {
                val mutex = argument as MutexLock
                val action = previous as Function2<Any?, Any?, Any?>
                // `argument` holds the lock and `previous` holds the action. Unlocking in
                // `finally` releases the lock even when runInScope throws.
                mutex.lock()
                try {
                    runInScope(ScopedAction(action, null, 2))
                } finally {
                    mutex.unlock(null)
                }
            }
        }
    }
}
