/*
 * Places a bring-into-view responder that accepts requests and acts on none of them, so the
 * responders above this modifier are never reached.
 */
package com.zenvaria.tv.ui.focus

import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.relocation.BringIntoViewModifierNode

/**
 * Stops the bring-into-view requests of the focused content inside (a focus move, a text field)
 * here, so the scrolling containers outside do not follow them: a parent that scrolls to its
 * focused child by itself (the guide's channel list) stays where it put itself. Scrollers inside
 * the boundary still follow.
 */
fun Modifier.arvioManualBringIntoViewBoundary(): Modifier = this then ManualBringIntoViewBoundaryElement

/**
 * One stateless element serves every use: it equals only itself and hashes to a constant, so
 * Compose keeps the existing node and update has nothing to copy.
 */
private object ManualBringIntoViewBoundaryElement : ModifierNodeElement<ManualBringIntoViewBoundaryNode>() {
    override fun create() = ManualBringIntoViewBoundaryNode()
    override fun update(node: ManualBringIntoViewBoundaryNode) = Unit
    override fun InspectorInfo.inspectableProperties() { name = "arvioManualBringIntoViewBoundary" }
    override fun hashCode(): Int = 0
    override fun equals(other: Any?): Boolean = other === this
}

/**
 * Being the nearest BringIntoViewModifierNode above the requester is what lets it catch the
 * request; it keeps no state.
 */
private class ManualBringIntoViewBoundaryNode : Modifier.Node(), BringIntoViewModifierNode {
    // The request ends here: it is not handed on to the parents.
    override suspend fun bringIntoView(childCoordinates: LayoutCoordinates, boundsProvider: () -> Rect?) = Unit
}
