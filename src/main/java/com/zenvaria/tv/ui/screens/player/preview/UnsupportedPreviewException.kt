/*
 * IOException subtype carrying only a message, so handlers for IOException also catch it.
 */
package com.zenvaria.tv.ui.screens.player.preview

import java.io.IOException

internal class UnsupportedPreviewException(message: String) : IOException(message)
