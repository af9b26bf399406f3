/*
 * Exception that carries a string resource id and format arguments instead of a message.
 */
package com.zenvaria.tv.data.repository

class CatalogException(val messageRes: Int, val formatArgs: List<Any?> = emptyList()) : Exception()
