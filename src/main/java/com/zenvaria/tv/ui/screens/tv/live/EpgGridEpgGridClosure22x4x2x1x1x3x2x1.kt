/*
 * Semantics block that marks the node as a traversal group, so accessibility traversal visits its
 * children together.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.isTraversalGroup

internal object EpgGridEpgGridClosure22x4x2x1x1x3x2x1 : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.isTraversalGroup = true
    }
}
