/*
 * Orders catalogs by a keyword rank taken from the lowercased id and name: "today" first, then
 * "live", then "all", then everything else.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.AddonCatalog

class CatalogLabelComparator : Comparator<AddonCatalog> {
    override fun compare(first: AddonCatalog, second: AddonCatalog): Int {
        fun rank(catalog: AddonCatalog): Int {
            val text = "${catalog.id} ${catalog.name}".lowercase()
            // The checks run in order, so a catalog containing both "live" and "all" ranks 1.
            return when {
                "today" in text -> 0
                "live" in text -> 1
                "all" in text -> 2
                else -> 3
            }
        }
        return compareValues(rank(first), rank(second))
    }
}
