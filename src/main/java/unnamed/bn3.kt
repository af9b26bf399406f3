package unnamed

/**
 * The getter is typed by both receiver and value, so the property can be invoked as a function of
 * its receiver.
 */
interface bn3<T, V> : wm3<V>, Function1<T, V> {

    fun get(thisRef: Any?): Any?

    fun getDelegate(receiver: Any?): Any?

    /**
     * Gets the getter of this property.
     */
    val getter: a<T, V>

    /** Represents the getter of a property. */
    interface a<T, V> : wm3.b<V>, Function1<T, V>
}
