/*
 * Moves the pager one page forward as a suspendable step when a next page exists. invoke builds a
 * fresh instance, so label starts at 0; 1 marks a resumption after RecordMetaUpdate.g suspended,
 * and any other value throws.
 */
package indexrecord.compose

class ScrollToNextPage(
    @JvmField val pagerState: ImageIndexMode,
    completion: W5.c_2
) : Y5.j_2(2, completion), g6.n_2 {

    @JvmField var label: Int = 0

    override fun create(o: Any?, completion: W5.c_2): W5.c_2 {
        return ScrollToNextPage(pagerState, completion)
    }

    override fun invoke(o: Any?, o1: Any?): Any? {
        return (create(o as F7.y_2, o1 as W5.c_2) as ScrollToNextPage).invokeSuspend(Unit)
    }

    override fun invokeSuspend(o: Any?): Any? {
        val suspended = X5.a_2.COROUTINE_SUSPENDED
        val state = label
        if (state != 0) {
            if (state != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            w4.h0_2.b(o)
        } else {
            w4.h0_2.b(o)
            // label is set before the call so a resumption enters the label-1 branch.
            label = 1
            SearchFilter.a
            val pager = pagerState
            var result: Any? = Unit
            // Index plus one must be below l(); with 5 pages and current index 4, nothing scrolls
            // and Unit is returned.
            if (pager.d.b() + 1 < pager.l()) {
                result = RecordMetaUpdate.g(pager, pager.d.b() + 1, this)
                if (result !== suspended) {
                    result = Unit
                }
            }
            if (result === suspended) {
                return suspended
            }
        }
        return Unit
    }
}
