/*
 * Runs fifteen different two-argument suspend lambdas from one class, with the byte kind choosing
 * both how a fresh instance is built and which body executes. A caller goes through invoke. It
 * casts the received value and calls create to make a new instance carrying the same kind and
 * captured value, plus, for most kinds, the received value in argument. It then starts that
 * instance with invokeSuspend(Unit). On its first pass each body sets invoked before the call it
 * wraps, and returns COROUTINE_SUSPENDED unchanged when that call suspends. On resume invoked is
 * already true, so most bodies only pass the result to r50.n0 and return.
 */
package unnamed

import android.net.Uri
import android.util.Log
import androidx.compose.runtime.ProduceStateScope
import java.util.Objects
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope
import org.json.JSONException
import org.json.JSONObject

/**
 * Several two-argument suspend lambdas sharing one class; [kind] selects which body runs.
 * [argument] holds the lambda's received value (or a first captured value), [captured] the captured one.
 */
class SuspendLambdaGroup : yd7, Function2<Any?, Any?, Any?> {
    /**
     * Tells the first pass through invokeSuspend (false) from a resumption (true); each body sets
     * it just before its wrapped call, so a suspend followed by a resume lands in the resume
     * branch.
     */
    @JvmField var invoked: Boolean = false
    /**
     * Selects the body, 0 to 13 by number; create and invokeSuspend treat any other value as the
     * final emit body, and create rebuilds that case with kind 14.
     */
    @JvmField val kind: Byte
    /**
     * For kinds that receive a value, create stores it here; kinds 5, 7, 9 and 10 instead carry
     * the creating instance's argument, and kind 11 clears it before running.
     */
    @JvmField var argument: Any? = null
    /**
     * Bound at construction and copied into every instance create produces; each body casts it to
     * the type its kind expects, so a kind paired with the wrong captured type fails with
     * ClassCastException.
     */
    @JvmField val captured: Any?

    constructor(argument: Any?, captured: Any?, completion: Continuation<*>?, kind: Byte) : super(2, completion) {
        this.kind = kind
        this.argument = argument
        this.captured = captured
    }

    /**
     * Leaves argument null until create assigns the received value right after construction.
     */
    constructor(captured: Any?, completion: Continuation<*>?, kind: Byte) : super(2, completion) {
        this.kind = kind
        this.captured = captured
    }

    /**
     * Builds the instance that actually runs: kind and captured carry over, the cast on captured
     * checks it against the kind's expected type, and value becomes argument except for kinds 5,
     * 7, 9 and 10, which ignore value. Example: on a kind 12 lambda, create(json, k) yields a new
     * kind 12 instance with argument = json and the same b56 as captured.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val captured = this.captured
        val lambda = when (kind.toInt()) {
            0 -> SuspendLambdaGroup(captured as ci0, completion, 0).also { it.argument = value }
            1 -> SuspendLambdaGroup(captured as ei0, completion, 1).also { it.argument = value }
            2 -> SuspendLambdaGroup(captured as tm6, completion, 2).also { it.argument = value }
            3 -> SuspendLambdaGroup(captured as g11, completion, 3).also { it.argument = value }
            4 -> SuspendLambdaGroup(captured as List<*>, completion, 4).also { it.argument = value }
            5 -> SuspendLambdaGroup(this.argument as Function2<*, *, *>, captured as k81, completion, 5)
            6 -> SuspendLambdaGroup(captured as aa1, completion, 6).also { it.argument = value }
            7 -> SuspendLambdaGroup(this.argument as gc2, captured as ProduceStateScope<*>, completion, 7)
            8 -> SuspendLambdaGroup(captured as gc2, completion, 8).also { it.argument = value }
            9 -> SuspendLambdaGroup(this.argument as hb3, captured as Function1<*, *>, completion, 9)
            10 -> SuspendLambdaGroup(this.argument as k94, captured as Uri, completion, 10)
            11 -> SuspendLambdaGroup(captured as u30, completion, 11).also { it.argument = value }
            12 -> SuspendLambdaGroup(captured as b56, completion, 12).also { it.argument = value }
            13 -> SuspendLambdaGroup(captured as v67, completion, 13).also { it.argument = value }
            else -> SuspendLambdaGroup(captured as hc2, completion, 14).also { it.argument = value }
        }
        @Suppress("UNCHECKED_CAST")
        return lambda as Continuation<Unit>
    }

    /**
     * Value must match the kind's expected type, for example JSONObject for kind 12 or
     * CoroutineScope for kinds 2, 5, 7, 9 and 10, and completion must be a Continuation, or the
     * casts throw before any body runs. Every call makes a fresh instance, so this instance's
     * invoked flag is never touched here.
     */
    override fun invoke(value: Any?, completion: Any?): Any? {
        val unit = Unit
        return when (kind.toInt()) {
            0 -> (create(value as ln5, completion as Continuation<*>) as SuspendLambdaGroup).invokeSuspend(unit)
            1 -> (create(value as hc2, completion as Continuation<*>) as SuspendLambdaGroup).invokeSuspend(unit)
            2 -> (create(value as CoroutineScope, completion as Continuation<*>) as SuspendLambdaGroup).invokeSuspend(unit)
            3 -> (create(value as ln5, completion as Continuation<*>) as SuspendLambdaGroup).invokeSuspend(unit)
            4 -> (create(value as c23, completion as Continuation<*>) as SuspendLambdaGroup).invokeSuspend(unit)
            5 -> (create(value as CoroutineScope, completion as Continuation<*>) as SuspendLambdaGroup).invokeSuspend(unit)
            6 -> (create(value as sf4, completion as Continuation<*>) as SuspendLambdaGroup).invokeSuspend(unit)
            7 -> (create(value as CoroutineScope, completion as Continuation<*>) as SuspendLambdaGroup).invokeSuspend(unit)
            8 -> (create(value as ln5, completion as Continuation<*>) as SuspendLambdaGroup).invokeSuspend(unit)
            9 -> (create(value as CoroutineScope, completion as Continuation<*>) as SuspendLambdaGroup).invokeSuspend(unit)
            10 -> (create(value as CoroutineScope, completion as Continuation<*>) as SuspendLambdaGroup).invokeSuspend(unit)
            11 -> (create(value as Array<*>, completion as Continuation<*>) as SuspendLambdaGroup).invokeSuspend(unit)
            12 -> (create(value as JSONObject, completion as Continuation<*>) as SuspendLambdaGroup).invokeSuspend(unit)
            13 -> {
                (create(value as hc2, completion as Continuation<*>) as SuspendLambdaGroup).invokeSuspend(unit)
                COROUTINE_SUSPENDED
            }
            else -> (create(value, completion as Continuation<*>) as SuspendLambdaGroup).invokeSuspend(unit)
        }
    }

    /**
     * Every body returns COROUTINE_SUSPENDED when its wrapped call suspends, and otherwise a
     * finished result, which is Unit for ten of the fifteen kinds.
     */
    override fun invokeSuspend(result: Any?): Any? {
        when (kind.toInt()) {
            // Kind 0: hands the received ln5 to the captured ci0 through f, with this instance as
            // continuation; f's result is dropped unless it is the suspension marker.
            0 -> {
                val suspended = COROUTINE_SUSPENDED
                val invoked = this.invoked
                if (invoked) {
                    if (!invoked) {
                        ix.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    r50.n0(result)
                } else {
                    // Also called on the first pass, there with the Unit that invoke supplies.
                    r50.n0(result)
                    val scope = this.argument as ln5
                    val flow = this.captured as ci0
                    // Must be set before f runs: if f suspends and later resumes this
                    // continuation, invokeSuspend runs again and has to take the resume branch
                    // rather than call f a second time.
                    this.invoked = true
                    if (flow.f(scope, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Kind 1: same shape as kind 0, passing the received hc2 to the captured ei0 through
            // j.
            1 -> {
                val suspended = COROUTINE_SUSPENDED
                val invoked = this.invoked
                if (invoked) {
                    if (!invoked) {
                        ix.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    r50.n0(result)
                } else {
                    r50.n0(result)
                    val collector = this.argument as hc2
                    val flow = this.captured as ei0
                    this.invoked = true
                    if (flow.j(collector, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Kind 2: sends Unit into the captured tm6 and always returns a ti0 wrapper instead of
            // letting a failure escape.
            2 -> {
                var unit: Any = Unit
                val suspended = COROUTINE_SUSPENDED
                val invoked = this.invoked
                val outcome: Any
                if (invoked) {
                    if (!invoked) {
                        ix.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // Anything r50.n0(result) throws on resume is caught and turned into a y86
                    // value.
                    outcome = try {
                        r50.n0(result)
                        unit
                    } catch (e: Throwable) {
                        y86(e)
                    }
                } else {
                    r50.n0(result)
                    val channel = this.captured as tm6
                    // invoked is set inside the try, so a send that throws without suspending is
                    // also wrapped in y86.
                    outcome = try {
                        this.invoked = true
                        if (channel.send(unit, this) === suspended) {
                            return suspended
                        }
                        unit
                    } catch (e: Throwable) {
                        y86(e)
                    }
                }
                // A y86 outcome goes through z86.a into ri0, so the return is ti0(Unit) on success
                // or ti0(ri0(error)) on failure.
                if (outcome is y86) {
                    val error = z86.a(outcome)
                    unit = ri0(error)
                }
                return ti0(unit)
            }
            // Kind 3: registers an f11 built from the captured g11 and the received ln5 with
            // controller.a, then suspends in jn5.a with an mg built from the same controller and
            // listener.
            3 -> {
                val suspended = COROUTINE_SUSPENDED
                val invoked = this.invoked
                if (invoked) {
                    if (!invoked) {
                        ix.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    r50.n0(result)
                } else {
                    r50.n0(result)
                    val scope = this.argument as ln5
                    val controller = this.captured as g11
                    val listener = f11(controller, scope)
                    val tracker = controller.a
                    // Membership in d and the cached e are changed only while holding tracker.c,
                    // so other code locking that object sees them consistently.
                    synchronized(tracker.c) {
                        // When add returns false nothing else happens here, so that listener gets
                        // no immediate call to a.
                        if (tracker.d.add(listener)) {
                            // Only the add that makes the size 1 recomputes e from tracker.a() and
                            // calls tracker.c(); later listeners just get the cached e.
                            if (tracker.d.size == 1) {
                                tracker.e = tracker.a()
                                r44.c()
                                l11.a
                                Objects.toString(tracker.e)
                                tracker.c()
                            }
                            // Each newly added listener receives the current e at once, whether or
                            // not its add triggered the recompute.
                            listener.a(tracker.e)
                        }
                    }
                    val removal = mg(this.captured as g11, listener, 1)
                    this.invoked = true
                    if (jn5.a(scope, removal, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Kind 4: passes the captured list and the received c23 to the B method of g38.x.
            4 -> {
                val suspended = COROUTINE_SUSPENDED
                val invoked = this.invoked
                if (invoked) {
                    if (!invoked) {
                        ix.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    r50.n0(result)
                } else {
                    r50.n0(result)
                    val target = this.argument as c23
                    val handler = g38.x
                    val items = this.captured as List<*>
                    this.invoked = true
                    if (handler.B(items, target, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Kind 5: calls the bound Function2 with the b field of the captured k81 and this
            // instance as continuation; on resume the resumed result itself is returned, so the
            // block's value reaches the caller either way.
            5 -> {
                var outcome: Any? = COROUTINE_SUSPENDED
                val invoked = this.invoked
                if (invoked) {
                    if (invoked) {
                        r50.n0(result)
                        outcome = result
                    } else {
                        ix.n("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    r50.n0(result)
                    @Suppress("UNCHECKED_CAST")
                    val block = this.argument as Function2<Any?, Any?, Any?>
                    val value = (this.captured as k81).b
                    this.invoked = true
                    val returned = block.invoke(value, this)
                    // Both outcomes of the test leave outcome equal to returned, the suspension
                    // marker included, so the marker propagates unchanged.
                    if (returned !== outcome) {
                        outcome = returned
                    }
                }
                return outcome
            }
            // Kind 6: passes the received sf4 to the c method of the captured aa1.
            6 -> {
                val suspended = COROUTINE_SUSPENDED
                val invoked = this.invoked
                if (invoked) {
                    if (!invoked) {
                        ix.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    r50.n0(result)
                } else {
                    r50.n0(result)
                    val source = this.argument as sf4
                    val target = this.captured as aa1
                    this.invoked = true
                    if (target.c(source, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Kind 7: collects the bound gc2 into an mc2 built around the captured
            // ProduceStateScope, returning Unit once collect finishes.
            7 -> {
                val suspended = COROUTINE_SUSPENDED
                val invoked = this.invoked
                if (invoked) {
                    if (!invoked) {
                        ix.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    r50.n0(result)
                } else {
                    r50.n0(result)
                    val flow = this.argument as gc2
                    val collector = mc2(this.captured as ProduceStateScope<*>, 1)
                    this.invoked = true
                    if (flow.collect(collector, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Kind 8: collects the captured gc2 into a q91 built around the received ln5.
            8 -> {
                val suspended = COROUTINE_SUSPENDED
                val invoked = this.invoked
                if (invoked) {
                    if (!invoked) {
                        ix.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    r50.n0(result)
                } else {
                    r50.n0(result)
                    val scope = this.argument as ln5
                    val flow = this.captured as gc2
                    val collector = q91(1, scope)
                    this.invoked = true
                    if (flow.collect(collector, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Kind 9: runs the captured Function1 as an edit through storage.c, using the atomic
            // flag storage.b to reject a nested edit, and returns the edited value as el5.
            9 -> {
                // Read before the invoked check because both the first pass and the resume branch
                // must clear the flag.
                val storage = this.argument as hb3
                val editing = storage.b
                val suspended = COROUTINE_SUSPENDED
                val invoked = this.invoked
                val edited: Any?
                if (invoked) {
                    if (!invoked) {
                        ix.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    edited = try {
                        r50.n0(result)
                        result
                    } catch (e: Throwable) {
                        editing.set(false)
                        throw e
                    }
                } else {
                    r50.n0(result)
                    val current = editing.get()
                    val inEdit = true
                    // When y63.c(current, true) holds, ix.n gets the nested-edit message and null
                    // is returned before the flag is touched, so the running edit still owns it.
                    if (y63.c(current, inEdit)) {
                        ix.n("Don't call JavaDataStorage.edit() from within an existing edit() callback.\nThis causes deadlocks, and is generally indicative of a code smell.\nInstead, either pass around the initial `MutablePreferences` instance, or don't do everything in a single callback. ")
                        return null
                    }
                    // Set before the block starts so an edit begun inside it is caught above;
                    // every later exit clears it except a suspension, during which the edit is
                    // still in progress.
                    editing.set(inEdit)
                    edited = try {
                        val context = storage.c
                        // The captured Function1 is wrapped in h91 and run by wz8.t with
                        // storage.c; its result becomes the edit's value.
                        val block = h91(this.captured as Function1<*, *>, null, 2)
                        this.invoked = true
                        val value = wz8.t(context, block, this)
                        if (value === suspended) {
                            return suspended
                        }
                        value
                    } catch (e: Throwable) {
                        editing.set(false)
                        throw e
                    }
                }
                // The el5 cast sits in a try so that a result of the wrong type still clears the
                // flag before the exception escapes.
                val preferences = try {
                    edited as el5
                } catch (e: Throwable) {
                    editing.set(false)
                    throw e
                }
                editing.set(false)
                return preferences
            }
            // Kind 10: passes the captured Uri to the c method of the bound k94's field a.
            10 -> {
                val suspended = COROUTINE_SUSPENDED
                val invoked = this.invoked
                if (invoked) {
                    if (!invoked) {
                        ix.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    r50.n0(result)
                } else {
                    r50.n0(result)
                    val handler = (this.argument as k94).a
                    val uri = this.captured as Uri
                    this.invoked = true
                    if (handler.c(uri, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Kind 11: nulls argument, calls the captured vs with no arguments and returns its
            // value; on resume the resumed result is returned, with the same marker handling as
            // kind 5.
            11 -> {
                var outcome: Any? = COROUTINE_SUSPENDED
                val invoked = this.invoked
                if (invoked) {
                    if (invoked) {
                        r50.n0(result)
                        outcome = result
                    } else {
                        ix.n("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    r50.n0(result)
                    val block = this.captured as vs
                    // Drops the reference to the received array before the call; this body never
                    // reads it.
                    this.argument = null
                    this.invoked = true
                    val returned = block.invoke()
                    if (returned !== outcome) {
                        outcome = returned
                    }
                }
                return outcome
            }
            // Kind 12: reads optional settings from the received JSONObject's app_quality object,
            // builds an lo6 from them and stores it through the d method of the captured b56's
            // field e.
            12 -> {
                val settings = this.captured as b56
                val suspended = COROUTINE_SUSPENDED
                val invoked = this.invoked
                if (invoked) {
                    if (!invoked) {
                        ix.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    r50.n0(result)
                } else {
                    r50.n0(result)
                    val json = this.argument as JSONObject
                    Objects.toString(json)
                    // Each setting stays null when its key is missing or app_quality is absent; a
                    // missing cache duration later falls back to b56.g.
                    var sessionsEnabled: Boolean? = null
                    var samplingRate: Double? = null
                    var sessionTimeout: Int? = null
                    var cacheDuration: Int? = null
                    if (json.has("app_quality")) {
                        val appQuality = json.get("app_quality") as JSONObject
                        // A JSONException here keeps the settings read before it, leaves the rest
                        // null, and is logged instead of propagated.
                        try {
                            sessionsEnabled = if (appQuality.has("sessions_enabled"))
                                appQuality.get("sessions_enabled") as Boolean else null
                            samplingRate = if (appQuality.has("sampling_rate"))
                                appQuality.get("sampling_rate") as Double else null
                            sessionTimeout = if (appQuality.has("session_timeout_seconds"))
                                appQuality.get("session_timeout_seconds") as Int else null
                            if (appQuality.has("cache_duration")) {
                                cacheDuration = appQuality.get("cache_duration") as Int
                            }
                        } catch (e: JSONException) {
                            wz8.f(Log.e("FirebaseSessions", "Error parsing the configs remotely fetched: ", e))
                        }
                    }
                    val cache = settings.e
                    // Example: an app_quality without cache_duration uses b56.g, while one holding
                    // cache_duration 3600 uses 3600.
                    val duration = cacheDuration ?: b56.g
                    // Taken from field c of what settings.a.a() returns at the moment the configs
                    // are built.
                    val fetchedAt = settings.a.a().c
                    val configs = lo6(sessionsEnabled, samplingRate, sessionTimeout, duration, fetchedAt)
                    this.invoked = true
                    if (cache.d(configs, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Kind 13: collects the captured v67, used as a gc2, into an fd2 built from a fresh
            // h16 and the received hc2.
            13 -> {
                val suspended = COROUTINE_SUSPENDED
                val invoked = this.invoked
                if (invoked) {
                    if (!invoked) {
                        ix.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    r50.n0(result)
                } else {
                    r50.n0(result)
                    val collector = this.argument as hc2
                    // A new h16 on every first pass, so nothing carries over between invocations.
                    val holder = h16()
                    val flow: gc2 = this.captured as v67
                    val forwarding = fd2(holder, collector, 2)
                    this.invoked = true
                    if (flow.collect(forwarding, this) === suspended) {
                        return suspended
                    }
                }
                td1.b()
                return null
            }
            else -> {
                // Final kind (14): emits the received value, uncast, to the captured hc2 and
                // returns Unit once emit completes.
                val suspended = COROUTINE_SUSPENDED
                val invoked = this.invoked
                if (invoked) {
                    if (!invoked) {
                        ix.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    r50.n0(result)
                } else {
                    r50.n0(result)
                    val value = this.argument
                    val collector = this.captured as hc2
                    this.invoked = true
                    if (collector.emit(value, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
        }
    }
}
