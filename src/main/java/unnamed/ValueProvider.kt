/*
 * Declares an item with an optional enabled flag and scale, a Payload source and a suspending
 * resolve step.
 */
package unnamed

interface ValueProvider {
    val isEnabled: Boolean?
    val source: Payload
    val scale: Double?
    suspend fun resolve(): Any?
}
