/*
 * The actions a settings addon row offers: toggle, configure or delete.
 */
package com.zenvaria.tv.ui.screens.settings

enum class AddonRowAction {
    TOGGLE,
    CONFIGURE,
    DELETE
}
