/*
 * Bound function reference that passes a set of strings to removeIptvPlaylists on its
 * SettingsViewModel receiver; invoke drops the Job that the signature string says the method
 * returns.
 */
package com.zenvaria.tv.ui.screens.settings

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SettingsScreenSettingsScreenClosure36x21x3x1x104x1(receiver: Any) :
    FunctionReferenceImpl(
        1,
        receiver,
        SettingsViewModel::class.java,
        "removeIptvPlaylists",
        "removeIptvPlaylists(Ljava/util/Set;)Lkotlinx/coroutines/Job;",
        0,
    ),
    Function1<Set<String>, Any?> {
    override fun invoke(p1: Set<String>) {
        (this.receiver as SettingsViewModel).removeIptvPlaylists(p1)
    }
}
