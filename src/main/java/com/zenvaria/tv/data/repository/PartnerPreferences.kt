/*
 * Presents the personal settings store with a partner delivery's settings layered on for the
 * active profile, and sends writes back into the personal store. Reads rebuild the overlay each
 * time. Writes compare the overlaid view before and after the caller's transform and keep only the
 * changes the permissions allow. They also record, per account, organization and profile, which
 * partner keys the user changed, so later overlays leave those keys to the user.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.zenvaria.tv.util.settingsDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

@Singleton
class PartnerPreferences @Inject constructor(
    @ApplicationContext context: Context,
    private val profiles: ProfileManager,
    private val partner: dagger.Lazy<PartnerDeliveryRepository>
) : DataStore<Preferences> {
    private val personal = context.settingsDataStore

    /**
     * Recomputed whenever the personal data, the active profile or the delivery changes; with no
     * delivery, the personal data passes through unchanged.
     */
    override val data: Flow<Preferences> = combine(personal.data, profiles.activeProfileId, partner.get().deliveries) { p, profile, delivery -> p.overlay(profile, delivery) }

    private fun Preferences.overlay(profile: String, delivery: PartnerIptvDelivery?): Preferences {
        if (delivery == null) return this
        val m = toMutablePreferences()
        val overrides = this[overrideKey(delivery, profile)] ?: emptySet()
        delivery.settings.forEach { (raw, value) ->
            val key = "profile_${profile}_$raw"
            // The partner value is written unless the user has overridden this key and the policy
            // lets them edit it. Example: clock_format set to 24h for profile a writes
            // profile_a_clock_format = 24h. Values other than Boolean or String are skipped.
            if (key !in overrides || !PartnerPreferencePolicy.allowed(key, delivery.permissions)) {
                when (value) {
                    is Boolean -> m[booleanPreferencesKey(key)] = value
                    is String -> m[stringPreferencesKey(key)] = value
                }
            }
        }
        return m
    }

    private fun overrideKey(delivery: PartnerIptvDelivery, profile: String): Preferences.Key<Set<String>> {
        val owner = partner.get().accountId()
        return stringSetPreferencesKey("partner_overrides_${owner}_${delivery.organizationId}_$profile")
    }

    override suspend fun updateData(transform: suspend (t: Preferences) -> Preferences): Preferences = personal.updateData { current ->
        val delivery = partner.get().activeDelivery() ?: return@updateData transform(current)
        val profile = profiles.getProfileIdSync()
        val withOverrides = current.overlay(profile, delivery)
        val changedPrefs = transform(withOverrides)
        val m = current.toMutablePreferences()
        val key = overrideKey(delivery, profile)
        val overrides = (current[key] ?: emptySet()).toMutableSet()
        val keys = withOverrides.asMap().keys + changedPrefs.asMap().keys
        keys.forEach { k ->
            val name = k.name
            // Only changed keys that the permissions allow are stored; a null result removes the
            // key, and only partner-delivered keys join the override set.
            if (withOverrides.asMap()[k] != changedPrefs.asMap()[k] && PartnerPreferencePolicy.allowed(name, delivery.permissions)) {
                val next = changedPrefs[k]
                if (next != null) m[k as Preferences.Key<Any>] = next else m.remove(k)
                if (delivery.settings.keys.any { name == "profile_${profile}_$it" }) overrides += name
            }
        }
        m[key] = overrides
        m
    }
}
