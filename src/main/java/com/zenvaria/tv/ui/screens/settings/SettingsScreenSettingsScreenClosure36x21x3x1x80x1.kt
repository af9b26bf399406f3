/*
 * Binds removeStalkerPortals on a given SettingsViewModel as a callback taking the set of portal
 * ids to remove.
 */
package com.zenvaria.tv.ui.screens.settings

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SettingsScreenSettingsScreenClosure36x21x3x1x80x1(receiver: Any?) : FunctionReferenceImpl(1, receiver, SettingsViewModel::class.java, "removeStalkerPortals", "removeStalkerPortals(Ljava/util/Set;)V", 0), (Set<String>) -> Any? {
    /**
     * The set is passed as given, so an empty set still reaches the view model.
     */
    override fun invoke(portalIds: Set<String>) {
        (receiver as SettingsViewModel).removeStalkerPortals(portalIds)
    }
}
