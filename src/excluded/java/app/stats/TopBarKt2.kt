/*
 * Shows a scaffold whose title comes from a fixed resource id and whose content is TopBarLambda,
 * which is fed the view model and three values read from its author, summary and flags. The view
 * model is resolved from the ViewModelStoreOwner when the changed bits allow it. hashSpread is an
 * independent helper that multiplies, rotates and multiplies a hash code.
 */
package app.stats

import androidx.compose.runtime.H_2
import app.settings.ShowScaffold
import app.ui.content.TopBarLambda
import app.ui.wrapper.TopBarWrapper
import app.update.LocaleViewModel

fun TimeManager(
    onBack: () -> Unit,
    viewModel: LocaleViewModel?,
    composer: H_2,
    changed: Int,
) {
    var resolvedViewModel = viewModel
    composer.Z(-723158245)
    // Bit 0x10 is always set here, so the view model never counts as changed in the skip test.
    val dirty = (if (composer.h(onBack)) 4 else 2) or changed or 0x10
    if ((dirty and 0x13) == 18 && composer.z()) {
        composer.R()
    } else {
        composer.T()
        // When bit 1 of changed is set and composer.x() is false, resolution is skipped. In that
        // case the passed viewModel must be non-null, or the `!!` below throws.
        if ((changed and 1) != 0 && !composer.x()) {
            composer.R()
        } else {
            // Without an owner, composition fails with the given message. When the owner is an
            // androidx.lifecycle.k_2, its d() supplies the extras; otherwise X1.a_2.b is used.
            val vmStoreOwner =
                Y1.a_2.a(composer) ?: error(
                    message =
                        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner",
                )
            val extraProvider =
                if (vmStoreOwner is androidx.lifecycle.k_2) vmStoreOwner.d() else X1.a_2.b
            resolvedViewModel =
                w4.f6_2.a(
                    LocaleViewModel::class, vmStoreOwner, null, null, extraProvider, composer,
                ) as LocaleViewModel
        }
        // Clears bits 0x70 and shifts onBack's bits into that range. For dirty 0x14, that gives
        // 0x04, then 0x20, and with 0xC00 added, 0xC20.
        val dirtyWithoutViewModel = dirty and 0x70.inv()
        composer.q()
        val author = androidx.compose.runtime.p_2.l(resolvedViewModel!!.author, composer)
        val summary = androidx.compose.runtime.p_2.l(resolvedViewModel.summary, composer)
        val flags = androidx.compose.runtime.p_2.l(resolvedViewModel.flags, composer)
        val title = w4.r6_2.a(2131624398, composer)
        ShowScaffold(
            title,
            onBack,
            null,
            n0.i.d(
                -313861353,
                TopBarLambda(resolvedViewModel, author, summary, flags, 5), composer,
            ),
            composer, ((dirtyWithoutViewModel shl 3) and 0x70) or 0xC00,
        )
    }
    val lastScope = composer.r()
    if (lastScope != null) {
        lastScope.d = TopBarWrapper(
            onBack,
            resolvedViewModel, changed, 11,
        )
    }
}

// Mixes the bits of the value's hash code (0 for null).
fun hashSpread(value: Any?): Int {
    // Null yields 0 * constant = 0, and rotating and multiplying 0 still gives 0.
    return Integer.rotateLeft((value?.hashCode() ?: 0) * -862048943, 15) * 461845907
}
