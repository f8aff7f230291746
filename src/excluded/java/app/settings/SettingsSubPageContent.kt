/*
 * Emits six settings rows in a fixed order, followed by one call to z.c_2.h. The rows are three
 * option pickers (semantic auto-index mode, image auto-index mode, semantic backend mode), a
 * slider for the image cache limit, a switch for remembering search filters and a slider for the
 * search result limit. Each row reads its current value from its own a0_2 holder, takes its title
 * from a string resource and hands a SettingsViewModel setter reference to its picker, slider or
 * switch.
 */
package app.settings

import android.content.Context
import androidx.compose.runtime.H_2
import androidx.compose.runtime.a0_2
import androidx.compose.runtime.j_2
import app.R
import app.backup.SettingsViewModel
import app.detail.FlowContentLambda
import app.settings2.ImageAutoIndexMode
import app.settings2.LimitOptions
import app.settings2.SemanticAutoIndexMode
import app.settings2.SemanticBackendMode
import kotlin.reflect.KFunction1
import app.core.r6_2
import z.w_2
import z.y0_2

// Content of the settings sub page: indexing, cache and search options.
class SettingsSubPageContent(
    val settings: SettingsViewModel,
    val semanticAutoIndexMode: a0_2,
    val imageAutoIndexMode: a0_2,
    val semanticBackendMode: a0_2,
    val imageCacheLimit: a0_2,
    val context: Context,
    val rememberSearchFilters: a0_2,
    val searchResultLimit: a0_2,
) : (w_2, H_2, Int) -> Unit {
    override fun invoke(card: w_2, c: H_2, i: Int) {
        // Skips recomposition when the inputs are unchanged.
        if (i and 0x11 != 16 || !c.z()) {
            val semanticAutoIndexTitle = r6_2.a(R.string.settings_semantic_auto_index, c)
            val semanticAutoIndexValue = semanticAutoIndexMode.value as SemanticAutoIndexMode
            // The picker offers exactly these three modes, in this order.
            val semanticAutoIndexOptions = listOf(
                SemanticAutoIndexMode.OFF,
                SemanticAutoIndexMode.ON,
                SemanticAutoIndexMode.CHARGING_ONLY,
            )
            val semanticAutoIndexLabel = ResourceComposables.semanticAutoIndexLabel
            c.X(466196400)
            val semanticAutoIndexChanged = c.h(settings)
            var semanticAutoIndexContent = c.L()
            // The bound setter reference is stored and reused across passes. A new one is made
            // only when the check on settings reports a change or nothing was stored yet.
            if (semanticAutoIndexChanged || semanticAutoIndexContent == j_2.a) {
                semanticAutoIndexContent = settings::setSemanticAutoIndexMode
                c.i0(semanticAutoIndexContent)
            }
            // The unchecked cast relies on the slot holding the reference stored just above. Every
            // row below repeats this store-and-cast pattern with its own setter.
            val semanticAutoIndexAction = semanticAutoIndexContent as KFunction1<SemanticAutoIndexMode, Unit>
            c.p(false)
            ShowOptionPicker(semanticAutoIndexTitle, semanticAutoIndexValue, semanticAutoIndexOptions, semanticAutoIndexLabel, semanticAutoIndexAction, false, null, null, c, 0x180, 224)

            val imageAutoIndexTitle = r6_2.a(R.string.settings_image_auto_index, c)
            val imageAutoIndexValue = imageAutoIndexMode.value as ImageAutoIndexMode
            // Here the third choice is WIFI_ONLY rather than CHARGING_ONLY; the picker shows
            // exactly these three.
            val imageAutoIndexOptions = listOf(
                ImageAutoIndexMode.OFF,
                ImageAutoIndexMode.ON,
                ImageAutoIndexMode.WIFI_ONLY,
            )
            val imageAutoIndexLabel = ResourceComposables.imageAutoIndexLabel
            c.X(466222221)
            val imageAutoIndexChanged = c.h(settings)
            var imageAutoIndexContent = c.L()
            if (imageAutoIndexChanged || imageAutoIndexContent == j_2.a) {
                imageAutoIndexContent = settings::setImageAutoIndexMode
                c.i0(imageAutoIndexContent)
            }
            val imageAutoIndexAction = imageAutoIndexContent as KFunction1<ImageAutoIndexMode, Unit>
            c.p(false)
            ShowOptionPicker(imageAutoIndexTitle, imageAutoIndexValue, imageAutoIndexOptions, imageAutoIndexLabel, imageAutoIndexAction, false, null, null, c, 0x180, 224)

            val semanticBackendTitle = r6_2.a(R.string.settings_semantic_backend, c)
            val semanticBackendValue = semanticBackendMode.value as SemanticBackendMode
            // Only two backends are offered: AUTO and CPU_ONLY.
            val semanticBackendOptions = listOf(
                SemanticBackendMode.AUTO,
                SemanticBackendMode.CPU_ONLY,
            )
            val semanticBackendLabel = ResourceComposables.semanticBackendLabel
            c.X(466242606)
            val semanticBackendChanged = c.h(settings)
            var semanticBackendContent = c.L()
            if (semanticBackendChanged || semanticBackendContent == j_2.a) {
                semanticBackendContent = settings::setSemanticBackendMode
                c.i0(semanticBackendContent)
            }
            val semanticBackendAction = semanticBackendContent as KFunction1<SemanticBackendMode, Unit>
            c.p(false)
            ShowOptionPicker(semanticBackendTitle, semanticBackendValue, semanticBackendOptions, semanticBackendLabel, semanticBackendAction, false, null, null, c, 0x180, 224)

            val imageCacheTitle = r6_2.a(R.string.settings_image_cache, c)
            // The holder may store any Number. It is converted to Long to match the Long setter
            // setImageCacheLimitBytes; for example, an Int 64 becomes 64L.
            val imageCacheSelected = (imageCacheLimit.value as Number).toLong()
            val imageCacheOptions = LimitOptions.imageCacheLimits
            // Unlike the other rows, this label is built fresh on each pass from context rather
            // than taken from ResourceComposables.
            val imageCacheLabel = FlowContentLambda(6, context)
            c.X(466262223)
            val imageCacheChanged = c.h(settings)
            var imageCacheContent = c.L()
            if (imageCacheChanged || imageCacheContent == j_2.a) {
                imageCacheContent = settings::setImageCacheLimitBytes
                c.i0(imageCacheContent)
            }
            val imageCacheAction = imageCacheContent as KFunction1<Long, Unit>
            c.p(false)
            ShowSliderPicker(imageCacheTitle, imageCacheSelected, imageCacheOptions, imageCacheLabel, imageCacheAction, null, c, 0)

            val rememberSearchFiltersTitle = r6_2.a(R.string.settings_remember_search_filters, c)
            // This is the only row with a description line, read from a second string resource.
            val rememberSearchFiltersDescription = r6_2.a(R.string.settings_remember_search_filters_desc, c)
            // The cast fails unless the holder contains a Boolean.
            val rememberSearchFiltersChecked = rememberSearchFilters.value as Boolean
            c.X(466272368)
            val rememberSearchFiltersChanged = c.h(settings)
            var rememberSearchFiltersContent = c.L()
            if (rememberSearchFiltersChanged || rememberSearchFiltersContent == j_2.a) {
                rememberSearchFiltersContent = settings::setRememberSearchFilters
                c.i0(rememberSearchFiltersContent)
            }
            val rememberSearchFiltersAction = rememberSearchFiltersContent as KFunction1<Boolean, Unit>
            c.p(false)
            ShowSwitchItem(rememberSearchFiltersTitle, rememberSearchFiltersChecked, rememberSearchFiltersAction, null, rememberSearchFiltersDescription, c, 0, 8)

            val searchResultLimitTitle = r6_2.a(R.string.settings_search_result_limit, c)
            // toInt keeps whole-number values and drops any fraction; for example, a stored 50.0
            // becomes 50.
            val searchResultLimitValue = (searchResultLimit.value as Number).toInt()
            val searchResultLimitOptions = LimitOptions.searchResultLimits
            val searchResultLimitLabel = ResourceComposables.formattedText
            c.X(466284812)
            val searchResultLimitChanged = c.h(settings)
            var searchResultLimitContent = c.L()
            if (searchResultLimitChanged || searchResultLimitContent == j_2.a) {
                searchResultLimitContent = settings::setSearchResultLimit
                c.i0(searchResultLimitContent)
            }
            val searchResultLimitAction = searchResultLimitContent as KFunction1<Int, Unit>
            c.p(false)
            ShowSliderPicker(searchResultLimitTitle, searchResultLimitValue, searchResultLimitOptions, searchResultLimitLabel, searchResultLimitAction, null, c, 0)
            // Runs once after the sixth row, with the base modifier t0.n_2.a passed through y0_2.e
            // together with 16.
            z.c_2.h(c, y0_2.e(t0.n_2.a, 16))
        } else {
            c.R()
        }
    }
}
