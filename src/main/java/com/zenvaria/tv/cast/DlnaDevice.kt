package com.zenvaria.tv.cast

/**
 * A discovered UPnP/DLNA MediaRenderer: a network media player that exposes
 * an AVTransport service and can be cast to directly.
 */
data class DlnaDevice(
    /** Device UDN, or the description location when the device has none. */
    val id: String,
    val friendlyName: String,
    val manufacturer: String,
    val modelName: String,
    /** Absolute URL of the device's AVTransport SOAP control endpoint. */
    val avTransportControlUrl: String,
    /** Absolute URL of the device's RenderingControl endpoint, or null. */
    val renderingControlUrl: String?
)
