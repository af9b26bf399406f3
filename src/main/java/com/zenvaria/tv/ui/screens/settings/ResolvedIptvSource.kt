/*
 * Holds an IPTV source's type, URL and Xtream credentials as one value.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.ui.components.IptvSourceType

private data class ResolvedIptvSource(
    val sourceType: IptvSourceType,
    val url: String,
    val xtreamUser: String,
    val xtreamPass: String
)
