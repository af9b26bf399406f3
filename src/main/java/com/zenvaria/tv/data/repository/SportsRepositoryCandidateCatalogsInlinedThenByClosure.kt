/*
 * Wraps a comparator and breaks its ties by label, using the catalog name when it is non-blank and
 * otherwise the id.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.AddonCatalog

class SportsRepositoryCandidateCatalogsInlinedThenByClosure<T>(private val thisThenBy: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val primary = thisThenBy.compare(a, b)
        if (primary != 0) return primary
        // Both elements are cast to AddonCatalog, so this only works for comparators over
        // catalogs.
        val aCatalog = a as AddonCatalog
        val aLabel = aCatalog.name?.takeIf { it.isNotBlank() } ?: aCatalog.id
        val bCatalog = b as AddonCatalog
        val bLabel = bCatalog.name?.takeIf { it.isNotBlank() } ?: bCatalog.id
        return compareValues(aLabel, bLabel)
    }
}
