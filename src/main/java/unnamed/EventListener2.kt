/*
 * Declares a no-argument callback; being a fun interface, a Kotlin lambda can implement it.
 */
package unnamed

fun interface EventListener2 {
    fun onEvent()
}
