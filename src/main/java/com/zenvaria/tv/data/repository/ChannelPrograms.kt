package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.IptvProgram

/** Programmes collected for one channel. */
data class ChannelPrograms(
    val programs: MutableList<IptvProgram> = mutableListOf()
)
