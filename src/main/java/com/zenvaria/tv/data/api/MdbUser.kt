/*
 * Holds a user profile; JSON key user_id maps to userId, others nullable.
 */
package com.zenvaria.tv.data.api

import com.google.gson.annotations.SerializedName

data class MdbUser(
    val username: String? = null,
    @SerializedName("user_id") val userId: Long? = null,
    val name: String? = null,
)
