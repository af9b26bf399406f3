/*
 * Declares three fixed toast kinds: SUCCESS, ERROR and INFO.
 */
package com.zenvaria.tv.ui.screens.home

enum class ToastType {
    SUCCESS,
    ERROR,
    INFO
}
