/*
 * Equality test for distinctUntilChanged in observeCatalogs: two snapshots count as the same when
 * this profile's catalogs field is equal.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.Preferences

internal class CatalogSettingsComparison(
    private val repository: CatalogRepository,
    private val profileId: String,
) : (Preferences, Preferences) -> Boolean {
    override fun invoke(previous: Preferences, current: Preferences): Boolean =
        repository.catalogSettingsUnchanged(profileId, previous, current)
}
