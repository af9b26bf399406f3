/*
 * Holds which setting groups a partner delivery may change, read from a JSON object in which all
 * five flags must appear as booleans.
 */
package com.zenvaria.tv.data.repository

import com.google.gson.JsonObject

data class PartnerPermissions(
    val editCatalogs: Boolean = false,
    val addConnections: Boolean = false,
    val editAppearance: Boolean = false,
    val editPlayback: Boolean = false,
    val editMetadata: Boolean = false
) {
    companion object {
        /**
         * Each flag goes through allowed, so an absent, null or non-boolean entry throws
         * IllegalArgumentException; the false defaults apply only when the class is built
         * directly.
         */
        fun parse(json: JsonObject): PartnerPermissions {
            fun allowed(name: String): Boolean {
                val element = json.get(name)
                require(element?.isJsonPrimitive == true && element.asJsonPrimitive.isBoolean) { "Missing permission" }
                return element.asBoolean
            }
            return PartnerPermissions(
                editCatalogs = allowed("editCatalogs"),
                addConnections = allowed("addConnections"),
                editAppearance = allowed("editAppearance"),
                editPlayback = allowed("editPlayback"),
                editMetadata = allowed("editMetadata")
            )
        }
    }
}
