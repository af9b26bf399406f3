/*
 * Holds the position and size of one multiview tile's rectangle.
 */
package com.zenvaria.tv.ui.screens.tv.live

data class MultiviewCell(val x: Float, val y: Float, val width: Float, val height: Float)
