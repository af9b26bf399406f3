package com.zenvaria.tv.data.repository

import unnamed.jb0

internal class IptvRepositoryRequestJsonUnbudgetedClosure2x1(
    private val call: jb0,
) : Function1<Throwable?, Unit> {
    /**
     * Used as a cancellation handler, so the call is cancelled whatever the cause, including
     * normal completion.
     */
    override fun invoke(cause: Throwable?) {
        call.cancel()
    }
}
