/*
 * Every field has a default, with id at 0 and the rest null; JSON key user_name maps to userName.
 */
package com.zenvaria.tv.data.api

import com.google.gson.annotations.SerializedName

data class MdbUserList(
    val id: Long = 0,
    val name: String? = null,
    val slug: String? = null,
    val items: Int? = null,
    val dynamic: Boolean? = null,
    val mediatype: String? = null,
    @SerializedName("user_name") val userName: String? = null,
    val likes: Int? = null,
)
