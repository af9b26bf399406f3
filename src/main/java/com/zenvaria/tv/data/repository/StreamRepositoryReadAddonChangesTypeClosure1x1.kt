/*
 * Captures the generic String-to-AddonChange map type for Gson deserialization.
 */
package com.zenvaria.tv.data.repository

import com.google.gson.reflect.TypeToken

class StreamRepositoryReadAddonChangesTypeClosure1x1 : TypeToken<Map<String, AddonChange>>()
