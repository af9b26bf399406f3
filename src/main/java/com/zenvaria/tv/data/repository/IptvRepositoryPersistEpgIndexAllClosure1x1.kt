/*
 * Bound function reference to AtomicBoolean.get. invoke casts the receiver and returns its current
 * value, letting callers poll a shared flag.
 */
package com.zenvaria.tv.data.repository

import java.util.concurrent.atomic.AtomicBoolean

internal class IptvRepositoryPersistEpgIndexAllClosure1x1(receiver: Any?) :
    kotlin.jvm.internal.FunctionReferenceImpl(
        0,
        receiver,
        AtomicBoolean::class.java,
        "get",
        "get()Z",
        0
    ),
    Function0<Any?> {
    override fun invoke(): Boolean = (receiver as AtomicBoolean).get()
}
