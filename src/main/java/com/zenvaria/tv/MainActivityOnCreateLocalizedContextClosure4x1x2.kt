package com.zenvaria.tv

import android.content.ContextWrapper
import android.content.res.Resources

/**
 * Custom context wrapper to override resources with the localized ones.
 */
class MainActivityOnCreateLocalizedContextClosure4x1x2(
    base: MainActivity, 
    private val localizedResources: Resources
) : ContextWrapper(base) {

    /**
     * Every lookup through this wrapper gets the localized Resources, not the base activity's.
     */
    override fun getResources(): Resources {
        return localizedResources
    }

}
