package androidx.media3.effect

interface PacketFilter<I, O> : PacketConsumer<I> {
    fun setOutput(output: PacketConsumer<O>)
}
