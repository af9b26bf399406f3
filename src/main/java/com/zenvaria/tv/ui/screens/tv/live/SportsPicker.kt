/*
 * Names the two sports pickers: one by day, one by sport.
 */
package com.zenvaria.tv.ui.screens.tv.live

internal enum class SportsPicker { Day, Sport }
