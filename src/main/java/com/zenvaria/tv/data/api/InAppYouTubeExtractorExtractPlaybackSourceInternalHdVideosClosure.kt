package com.zenvaria.tv.data.api

/** Reference to [DeviceVideoDecoders.canDecode] bound to the given receiver. */
internal class InAppYouTubeExtractorExtractPlaybackSourceInternalHdVideosClosure(private val receiver: Any) : (String) -> Boolean {
    /**
     * Throws ClassCastException if the receiver is not a DeviceVideoDecoders.
     */
    override fun invoke(it: String): Boolean = (receiver as DeviceVideoDecoders).canDecode(it)
}
