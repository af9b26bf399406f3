/*
 * Cancellation callback that cancels the OkHttp call whatever the cause, including null.
 */
package com.zenvaria.tv.data.repository

import okhttp3.Call

internal class IptvRepositoryRequestJsonUnbudgetedClosure2x1(
    private val call: Call,
) : Function1<Throwable?, Unit> {
    override fun invoke(cause: Throwable?) {
        call.cancel()
    }
}
