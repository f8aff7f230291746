package app.indexrecord.dispatch

/** `false` gives the unspecified value; any other argument is taken as an Int and converted. */
object FalseOrIntMapper : Function1<Any?, Any?> {
    /**
     * Any argument that is neither false nor an Int throws on the cast.
     */
    override fun invoke(arg: Any?): A0.v_2 =
        if (arg == false) A0.v_2(A0.v_2.h)
        else A0.v_2(A0.G_2.c(arg as Int))
}
