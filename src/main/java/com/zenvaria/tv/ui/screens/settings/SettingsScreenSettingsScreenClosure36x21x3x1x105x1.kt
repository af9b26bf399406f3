/*
 * Bound function reference that forwards a set of strings to
 * SettingsViewModel.removeStalkerPortals; the arity and JVM signature given to
 * FunctionReferenceImpl describe that target method.
 */
package com.zenvaria.tv.ui.screens.settings

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SettingsScreenSettingsScreenClosure36x21x3x1x105x1(receiver: Any) :
    FunctionReferenceImpl(
        1,
        receiver,
        SettingsViewModel::class.java,
        "removeStalkerPortals",
        "removeStalkerPortals(Ljava/util/Set;)V",
        0,
    ),
    Function1<Set<String>, Any?> {
    override fun invoke(p1: Set<String>) {
        (this.receiver as SettingsViewModel).removeStalkerPortals(p1)
    }
}
