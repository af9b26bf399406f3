package com.zenvaria.tv.util

import androidx.compose.runtime.compositionLocalOf

/** Device type the UI lays itself out for; provided at the root, TV until then. */
val LocalDeviceType = compositionLocalOf { DeviceType.TV }
