/*
 * Looks collection class names up in u6.d_2.h and resolves each found name to a class through a j
 * call.
 */
package builtins.mapping

object MutableCollectionMapper : y7.a_2 {
    override fun c(descriptor: Any): Iterable<*> {
        return (descriptor as v6.c_2).a().q() as Iterable<*>
    }

    @JvmStatic
    fun mapReadOnlyToBuiltIn(readOnlyClassName: Y6.c_2, builtIns: s6.i): v6.e_2? {
        // Returns null early, skipping builtIns.j, when the lookup finds no entry or its a() is
        // null.
        return builtIns.j(u6.d_2.h[readOnlyClassName.a]?.a() ?: return null)
    }

    @JvmStatic
    fun getReadOnlyCollection(mutableCollection: v6.e_2): v6.e_2 {
        val classFqName = b7.d_2.f(mutableCollection)
        val readOnlyClassFqName = u6.d_2.h(classFqName)
            ?: throw IllegalArgumentException("Given class $mutableCollection is not a read-only collection")

        return f7.e_2.e(mutableCollection).j(readOnlyClassFqName)
    }
}
