/*
 * Returns the UUID stored for the account in private preferences, creating one and committing it
 * synchronously on first use.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import java.util.UUID

internal suspend fun PartnerDeliveryRepository.sessionKey(accountId: String): String {
    val store = context.getSharedPreferences("partner_devices", Context.MODE_PRIVATE)
    return store.getString(accountId, null) ?: UUID.randomUUID().toString().also {
        check(store.edit().putString(accountId, it).commit())
    }
}
