/*
 * Returns what B_2.C gives for d_2.n and a RefreshDelta built from repository and null.
 */
package app.compose.list

import F7.B_2
import M7.d_2
import app.backup.HomeViewModel
import app.backup.RefreshDelta

class RecordLoader(
    private val repository: HomeViewModel,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? =
        B_2.C(d_2.n, RefreshDelta(repository, null))
}
