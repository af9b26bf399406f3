/*
 * Contract with a single no-argument, no-result close method for implementers.
 */
package unnamed

interface CloseableResource {

    fun close()
}
