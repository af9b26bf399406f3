/*
 * Gives screens one object through which to reach the app's text styles.
 */
package com.zenvaria.tv.ui.skin

import com.zenvaria.tv.ui.theme.ZenvariaTypography

/**
 * The app's look as one entry point: its type styles.
 */
object ArvioSkin {
    val typography = ZenvariaTypography
}
