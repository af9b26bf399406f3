/*
 * Five Unit-returning methods pairing wk3 type arguments with either a qn3 value or a Function1
 * provider.
 */
package unnamed

@j42
interface bo6 {
    fun a(
        baseType: wk3<*>,
        subType: wk3<*>,
        serializer: qn3<*>
    )

    fun b(type: wk3<*>, provider: Function1<*, *>)

    fun d(type: wk3<*>, serializer: qn3<*>)

    fun e(type: wk3<*>, provider: Function1<*, *>)
    fun f(type: wk3<*>, provider: Function1<*, *>)
}
