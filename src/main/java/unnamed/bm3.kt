package unnamed

/**
 * A property view that also exposes a setter, so it can be written as well as read.
 */
interface bm3<V> : wm3<V> {

    /** Gets the setter of this mutable property. */
    val setter: a<V>

    /** Represents a setter of a mutable property. */
    interface a<V> : wm3.a<V>, rl3<Unit>
}
