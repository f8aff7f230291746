/*
 * Composes a search screen body inside a padded column: a query field, a filter panel and a
 * loading indicator, then one branch picked from the UI state, which shows an error, the search
 * history, an empty-results message or the results list. Constructor holders are read during
 * composition and are also captured by click handlers, so a click writes the same holders that
 * steer the next pass. Each handler is kept in a composer slot and is rebuilt only when a captured
 * object is reported changed or the slot is still empty. Every X group and every b0 node is closed
 * later by a p call in nesting order.
 */
package app.download.ui

import I.c0_2
import I.d0_2
import S0.S_2
import V0.R0_2
import Y.L4_2
import Y.P4
import Y.c3_2
import Y.j3_2
import Y.p2
import Y.s2_2
import androidx.compose.runtime.L0_2
import androidx.compose.runtime.Y0_2
import androidx.compose.runtime.a0_2
import androidx.compose.runtime.j0_2
import app.actions.FunctionRef0
import app.backup.RecordHistoryViewModel
import app.backup.SearchUiState
import app.backup.SearchViewModel
import app.filter.SearchFilter
import app.functions.FunctionRef1
import app.lambdas.ComposableLambdas
import app.search.SearchPanels
import app.core.r6_2
import z.n0_2
import z.p0_2
import z.y0_2

/**
 * datePickerVisible, pickingStartDate, modelDownloadState, selectedResultState,
 * selectedIndexState, historyViewModel and listState are never read here; they are only handed to
 * handlers, to the result content or to the list.
 */
class SearchScreen(
    val viewModel: SearchViewModel,
    val keyboardController: R0_2,
    val listState: B.G_2,
    val uiState: a0_2,
    val historyViewModel: RecordHistoryViewModel,
    val queryState: a0_2,
    val filterState: a0_2,
    val platformsState: a0_2,
    val typesState: a0_2,
    val datePickerVisible: a0_2,
    val pickingStartDate: a0_2,
    val modelDownloadState: a0_2,
    val searchHistoryState: a0_2,
    val selectedResultState: a0_2,
    val selectedIndexState: L0_2,
) : g6.o_2 {

    override fun i(paddingArg: Any?, composerArg: Any?, changedArg: Any?): Any {
        val padding = paddingArg as n0_2
        val composer = composerArg as androidx.compose.runtime.H_2
        val changed = (changedArg as Number).toInt()
        // Skip the whole body when the padding is unchanged and skipping is allowed.
        if (((if ((changed and 6) == 0) changed or (if (composer.f(padding)) 4 else 2) else changed) and 0x13) == 18 && composer.z()) {
            composer.R()
        } else {
            val modifier = t0.n_2.a
            val fillMaxSize: z.D_2 = y0_2.c
            // Combines y0_2.c with the padding argument; the same y0_2.c is reused for the error
            // and empty boxes and for the list.
            val columnModifier: t0.q_2 = z.c_2.x(fillMaxSize, padding)
            val columnPolicy: z.v_2 = z.u_2.a(z.j_2.c, t0.b_2.x, composer, 0)
            // The key hash comes from composer.T. It is written into each node with setKeyHash and
            // then applied with applyKeyHash, and later nodes repeat this through B.r_2.u.
            val keyHash = java.lang.Long.hashCode(composer.T)
            val locals: j0_2 = composer.l()
            val materialized: t0.q_2 = t0.a_2.d(composer, columnModifier)
            val nodeFactory: U0.f_2 = U0.g_2.b
            // A node is opened with b0, and composer.S decides between k(nodeFactory) and l0. Only
            // after that are the measure policy, locals, key hash and modifier written, in that
            // order, the same order that each box and column below uses.
            composer.b0()
            if (composer.S) {
                composer.k(nodeFactory)
            } else {
                composer.l0()
            }
            val setMeasurePolicy: U0.e_2 = U0.g_2.f
            androidx.compose.runtime.p_2.G(composer, setMeasurePolicy, columnPolicy)
            val setLocals: U0.e_2 = U0.g_2.e
            androidx.compose.runtime.p_2.G(composer, setLocals, locals)
            val keyHashBoxed: Int? = keyHash
            val setKeyHash: U0.e_2 = U0.g_2.g
            androidx.compose.runtime.p_2.G(composer, setKeyHash, keyHashBoxed)
            val applyKeyHash: U0.d_2 = U0.g_2.h
            androidx.compose.runtime.p_2.C(composer, applyKeyHash)
            val setModifier: U0.e_2 = U0.g_2.d
            androidx.compose.runtime.p_2.G(composer, setModifier, materialized)
            val queryState = this.queryState
            val query = queryState.value as String
            composer.X(681897177)
            val viewModel = this.viewModel
            val viewModelChanged = composer.h(viewModel)
            var cachedQueryChange = composer.L()
            val empty = androidx.compose.runtime.j_2.a
            // Each cached callback follows this shape: L() returns the slot value, and a new
            // object is built and stored with i0 only when a captured dependency is reported
            // changed or the slot still holds j_2.a. Otherwise the same object is reused across
            // compositions.
            if (viewModelChanged || cachedQueryChange === empty) {
                // Binds updateQuery(String) on viewModel; the reference is handed to j3_2.a right
                // after the query text.
                cachedQueryChange = FunctionRef1(1, viewModel, SearchViewModel::class.java, "updateQuery", "updateQuery(Ljava/lang/String;)V", 0, 1)
                composer.i0(cachedQueryChange)
            }
            val onQueryChange = cachedQueryChange as m6.g_2
            composer.p(false)
            val fillMaxWidth: t0.q_2 = y0_2.d(modifier, 1.0f)
            val mediumSpacing = 16f
            val fieldModifier: t0.q_2 = z.c_2.z(fillMaxWidth, mediumSpacing, 6)
            val largeSpacing = 24f
            // 16f is the field's spacing and the list's bottom padding; 24f builds fieldShape and
            // also pads the error and empty boxes.
            val fieldShape: G.e_2 = G.g_2.a(largeSpacing)
            val containerColorFocused = Y.y0_2.v(composer).G
            val containerColorUnfocused = Y.y0_2.v(composer).F
            val outlineColor = A0.v_2.b(0.5f, Y.y0_2.v(composer).a)
            val clearColor = A0.v_2.g
            val unspecifiedColor = A0.v_2.h
            // Only the fifth and sixth slots (Y.y0_2.v colors G and F), the twelfth (outlineColor)
            // and the thirteenth (A0.v_2.g) differ from A0.v_2.h, and the eleventh is null.
            // Editing a color means counting positions in this list.
            val fieldColors: L4_2 = c3_2.c((composer.j(s2_2.a) as p2).a, composer)
                .a(unspecifiedColor, unspecifiedColor, unspecifiedColor, unspecifiedColor, containerColorFocused, containerColorUnfocused, unspecifiedColor, unspecifiedColor, unspecifiedColor, unspecifiedColor, null, outlineColor, clearColor, unspecifiedColor, unspecifiedColor, unspecifiedColor, unspecifiedColor, unspecifiedColor, unspecifiedColor, unspecifiedColor, unspecifiedColor, unspecifiedColor, unspecifiedColor, unspecifiedColor,
                unspecifiedColor, unspecifiedColor, unspecifiedColor, unspecifiedColor, unspecifiedColor, unspecifiedColor, unspecifiedColor, unspecifiedColor, unspecifiedColor, unspecifiedColor, unspecifiedColor, unspecifiedColor, unspecifiedColor, unspecifiedColor, unspecifiedColor, unspecifiedColor, unspecifiedColor, unspecifiedColor, unspecifiedColor)
            val keyboardOptions = d0_2(3, 119)
            composer.X(681960830)
            val keyboardController = this.keyboardController
            // The submit handler captures both keyboardController and viewModel, so a change in
            // either one rebuilds it.
            val submitChanged = composer.f(keyboardController) or composer.h(viewModel)
            var cachedSubmit = composer.L()
            if (submitChanged || cachedSubmit === empty) {
                cachedSubmit = SearchSubmitHandler(keyboardController, viewModel, 0)
                composer.i0(cachedSubmit)
            }
            val onSubmit = cachedSubmit as g6.k_2
            composer.p(false)
            val keyboardActions = c0_2(onSubmit, 47)
            // QueryFieldContent and ComposableLambdas capture queryState itself, not the query
            // string read above, so they read the holder's value whenever they run.
            j3_2.a(query, onQueryChange as g6.k_2, fieldModifier, false, null, SearchScreenComposables.queryFieldIcon, n0.i.d(357196644, QueryFieldContent(0, queryState), composer),
                n0.i.d(-2108564315, ComposableLambdas(viewModel, 4, queryState), composer), null, keyboardOptions, keyboardActions, true, 0, 0, fieldShape, fieldColors, composer, 918552960)
            val filterState: Y0_2 = this.filterState
            val filter = filterState.value as SearchFilter
            val platforms = this.platformsState.value as List<*>
            val types = typesState.value as List<*>
            composer.X(681972583)
            // Only a change of keyboardController rebuilds the two date handlers;
            // datePickerVisible and pickingStartDate are taken from the constructor and kept from
            // the first build.
            val startDateChanged = composer.f(keyboardController)
            var cachedStartDateClick = composer.L()
            val datePickerVisible = this.datePickerVisible
            val pickingStartDate = this.pickingStartDate
            if (startDateChanged || cachedStartDateClick === empty) {
                // The final 0 here, against 1 for the end date below, is the only difference
                // between the two handlers; both share the visibility and start-date holders.
                cachedStartDateClick = DateFieldClickHandler(keyboardController, datePickerVisible, pickingStartDate, 0)
                composer.i0(cachedStartDateClick)
            }
            val onStartDateClick = cachedStartDateClick as g6.a_2
            composer.p(false)
            composer.X(681979048)
            val endDateChanged = composer.f(keyboardController)
            var cachedEndDateClick = composer.L()
            if (endDateChanged || cachedEndDateClick === empty) {
                cachedEndDateClick = DateFieldClickHandler(keyboardController, datePickerVisible, pickingStartDate, 1)
                composer.i0(cachedEndDateClick)
            }
            val onEndDateClick = cachedEndDateClick as g6.a_2
            composer.p(false)
            composer.X(681985500)
            // The platform, type and source toggles and the clear action depend on viewModel
            // alone, so each one keeps its first reference until viewModel changes.
            val platformToggleChanged = composer.h(viewModel)
            var cachedPlatformToggle = composer.L()
            if (platformToggleChanged || cachedPlatformToggle === empty) {
                cachedPlatformToggle = FunctionRef1(1, viewModel, SearchViewModel::class.java, "togglePlatform", "togglePlatform(Ljava/lang/String;)V", 0, 3)
                composer.i0(cachedPlatformToggle)
            }
            val togglePlatformRef = cachedPlatformToggle as m6.g_2
            composer.p(false)
            val onTogglePlatform = togglePlatformRef as g6.k_2
            composer.X(681987480)
            val typeToggleChanged = composer.h(viewModel)
            var cachedTypeToggle = composer.L()
            if (typeToggleChanged || cachedTypeToggle === empty) {
                cachedTypeToggle = FunctionRef1(1, viewModel, SearchViewModel::class.java, "toggleType", "toggleType(Ljava/lang/String;)V", 0, 4)
                composer.i0(cachedTypeToggle)
            }
            val toggleTypeRef = cachedTypeToggle as m6.g_2
            composer.p(false)
            val onToggleType = toggleTypeRef as g6.k_2
            composer.X(681989402)
            val sourceToggleChanged = composer.h(viewModel)
            var cachedSourceToggle = composer.L()
            if (sourceToggleChanged || cachedSourceToggle === empty) {
                cachedSourceToggle = FunctionRef1(1, viewModel, SearchViewModel::class.java, "toggleSource",
                    "toggleSource(Lcom/example/indexrecord/search/SearchMatchSource;)V", 0, 5)
                composer.i0(cachedSourceToggle)
            }
            val toggleSourceRef = cachedSourceToggle as m6.g_2
            composer.p(false)
            val onToggleSource = toggleSourceRef as g6.k_2
            composer.X(681991617)
            val clearFilterChanged = composer.h(viewModel)
            var cachedClearFilter = composer.L()
            if (clearFilterChanged || cachedClearFilter === empty) {
                // clearMetadataFilter is also bound in the empty-results branch, in its own slot,
                // so both buttons end in the same view model call.
                cachedClearFilter = FunctionRef0(0, viewModel, SearchViewModel::class.java, "clearMetadataFilter", "clearMetadataFilter()V", 0, 4)
                composer.i0(cachedClearFilter)
            }
            val clearFilterRef = cachedClearFilter as m6.g_2
            composer.p(false)
            // The panel gets the filter and the platform and type lists read in this pass, plus
            // every callback built above.
            SearchPanels.filterPanel(filter, platforms, types, onStartDateClick, onEndDateClick, onTogglePlatform, onToggleType, onToggleSource, clearFilterRef as g6.a_2, composer, 0)
            val uiState = this.uiState
            // The loading indicator call comes before the branch choice, so it is composed for
            // every branch with the current isLoading.
            p.C_2.c((uiState.value as SearchUiState).isLoading, null, null, null, null, SearchScreenComposables.loadingIndicator, composer, 1572870, 30)
            val error = (uiState.value as SearchUiState).error
            val centerHorizontally: t0.g_2 = t0.b_2.y
            val center: t0.i = t0.b_2.p
            // Branches are checked in order: an error wins over a blank query, and a blank query
            // wins over empty results. Example: an error with a blank query shows the error. No
            // error, query "abc", isLoading true and no results falls through to the list branch,
            // because the empty branch requires isLoading to be false.
            if (error != null) {
                composer.X(-332592260)
                // The error string is compared to a fixed marker. A match switches the message to
                // a string resource and its color to Y.y0_2.v color s, and it also adds the
                // download button.
                val modelMissing = (uiState.value as SearchUiState).error == "__MODEL_NOT_DOWNLOADED__"
                // The error content sits in a box built from y0_2.c and 24f and centered by
                // t0.b_2.p; the box holds a column with 12 spacing.
                val boxModifier: t0.q_2 = z.c_2.y(fillMaxSize, largeSpacing)
                val boxPolicy: S_2 = z.p_2.d(center, false)
                val boxKeyHash = java.lang.Long.hashCode(composer.T)
                val boxLocals: j0_2 = composer.l()
                val boxMaterialized: t0.q_2 = t0.a_2.d(composer, boxModifier)
                composer.b0()
                if (composer.S) {
                    composer.k(nodeFactory)
                } else {
                    composer.l0()
                }
                androidx.compose.runtime.p_2.G(composer, setMeasurePolicy, boxPolicy)
                androidx.compose.runtime.p_2.G(composer, setLocals, boxLocals)
                B.r_2.u(boxKeyHash, composer, setKeyHash, composer, applyKeyHash)
                androidx.compose.runtime.p_2.G(composer, setModifier, boxMaterialized)
                val messagePolicy: z.v_2 = z.u_2.a(z.j_2.g(12), centerHorizontally, composer, 54)
                val messageKeyHash = java.lang.Long.hashCode(composer.T)
                val messageLocals: j0_2 = composer.l()
                val messageMaterialized: t0.q_2 = t0.a_2.d(composer, modifier)
                composer.b0()
                if (composer.S) {
                    composer.k(nodeFactory)
                } else {
                    composer.l0()
                }
                androidx.compose.runtime.p_2.G(composer, setMeasurePolicy, messagePolicy)
                androidx.compose.runtime.p_2.G(composer, setLocals, messageLocals)
                B.r_2.u(messageKeyHash, composer, setKeyHash, composer, applyKeyHash)
                androidx.compose.runtime.p_2.G(composer, setModifier, messageMaterialized)
                composer.X(-37866159)
                val message: String = if (modelMissing) {
                    r6_2.a(2131624310, composer)
                } else {
                    (uiState.value as SearchUiState).error ?: ""
                }
                composer.p(false)
                val messageColor: Long
                // Each color choice has its own group key, so the composer keeps the two branches
                // apart.
                if (modelMissing) {
                    composer.X(-1173515321)
                    messageColor = Y.y0_2.v(composer).s
                    composer.p(false)
                } else {
                    composer.X(-1173388686)
                    messageColor = Y.y0_2.v(composer).w
                    composer.p(false)
                }
                P4.b(message, null, messageColor, 0L, null, 0L, null, 0L, 0, false, 0, 0, Y.y0_2.z(composer).k, composer, 0, 0, 131066)
                composer.X(-37842397)
                if (modelMissing) {
                    composer.X(-37840131)
                    var cachedDownloadClick = composer.L()
                    // This slot is checked only for emptiness, so the download handler is built
                    // once with modelDownloadState and never rebuilt.
                    if (cachedDownloadClick === empty) {
                        cachedDownloadClick = B.n_2(26, modelDownloadState)
                        composer.i0(cachedDownloadClick)
                    }
                    val onDownloadClick = cachedDownloadClick as g6.a_2
                    composer.p(false)
                    Y.y0_2.f(onDownloadClick, null, false, null, null, null, null, SearchScreenComposables.downloadModelLabel, composer, 805306374)
                }
                // These four calls close, innermost first, the button group, the message column,
                // the box and the error group; dropping or reordering one unbalances every later
                // group.
                composer.p(false)
                composer.p(true)
                composer.p(true)
                composer.p(false)
            } else if (C7.o_2.G(queryState.value as String)) {
                // Blank query: show the search history instead of results.
                composer.X(-330407814)
                val searchHistoryState: Y0_2 = this.searchHistoryState
                // With an empty history this branch composes nothing, but its group is still
                // opened and closed.
                if (!(searchHistoryState.value as List<*>).isEmpty()) {
                    val history = searchHistoryState.value as List<*>
                    composer.X(682084628)
                    val historyClickChanged = composer.f(keyboardController) or composer.h(viewModel)
                    var cachedHistoryClick = composer.L()
                    if (historyClickChanged || cachedHistoryClick === empty) {
                        // History entries reuse SearchSubmitHandler with 1 in place of the submit
                        // field's 0, capturing the same keyboardController and viewModel.
                        cachedHistoryClick = SearchSubmitHandler(keyboardController, viewModel, 1)
                        composer.i0(cachedHistoryClick)
                    }
                    val onHistoryClick = cachedHistoryClick as g6.k_2
                    composer.p(false)
                    composer.X(682091585)
                    val removeHistoryChanged = composer.h(viewModel)
                    var cachedRemoveHistory = composer.L()
                    if (removeHistoryChanged || cachedRemoveHistory === empty) {
                        // Removing one entry goes to removeSearchHistory(String), and clearing all
                        // entries goes to clearSearchHistory().
                        cachedRemoveHistory = FunctionRef1(1, viewModel, SearchViewModel::class.java, "removeSearchHistory",
                            "removeSearchHistory(Ljava/lang/String;)V", 0, 2)
                        composer.i0(cachedRemoveHistory)
                    }
                    val removeHistoryRef = cachedRemoveHistory as m6.g_2
                    composer.p(false)
                    val onRemoveHistory = removeHistoryRef as g6.k_2
                    composer.X(682093952)
                    val clearHistoryChanged = composer.h(viewModel)
                    var cachedClearHistory = composer.L()
                    if (clearHistoryChanged || cachedClearHistory === empty) {
                        cachedClearHistory = FunctionRef0(0, viewModel, SearchViewModel::class.java, "clearSearchHistory", "clearSearchHistory()V", 0, 5)
                        composer.i0(cachedClearHistory)
                    }
                    val clearHistoryRef = cachedClearHistory as m6.g_2
                    composer.p(false)
                    SearchPanels.historyList(history, onHistoryClick, onRemoveHistory, clearHistoryRef as g6.a_2, composer, 0)
                }
                composer.p(false)
            } else if (!(uiState.value as SearchUiState).isLoading && (uiState.value as SearchUiState).results.isEmpty()) {
                composer.X(-329681887)
                val boxModifier: t0.q_2 = z.c_2.y(fillMaxSize, largeSpacing)
                val boxPolicy: S_2 = z.p_2.d(center, false)
                val boxKeyHash = java.lang.Long.hashCode(composer.T)
                val boxLocals: j0_2 = composer.l()
                val boxMaterialized: t0.q_2 = t0.a_2.d(composer, boxModifier)
                composer.b0()
                if (composer.S) {
                    composer.k(nodeFactory)
                } else {
                    composer.l0()
                }
                androidx.compose.runtime.p_2.G(composer, setMeasurePolicy, boxPolicy)
                androidx.compose.runtime.p_2.G(composer, setLocals, boxLocals)
                B.r_2.u(boxKeyHash, composer, setKeyHash, composer, applyKeyHash)
                androidx.compose.runtime.p_2.G(composer, setModifier, boxMaterialized)
                // Uses the same box and centered column as the error branch, with 8 spacing
                // instead of 12 between the message, the hint and the button.
                val emptyPolicy: z.v_2 = z.u_2.a(z.j_2.g(8), centerHorizontally, composer, 54)
                val emptyKeyHash = java.lang.Long.hashCode(composer.T)
                val emptyLocals: j0_2 = composer.l()
                val emptyMaterialized: t0.q_2 = t0.a_2.d(composer, modifier)
                composer.b0()
                if (composer.S) {
                    composer.k(nodeFactory)
                } else {
                    composer.l0()
                }
                androidx.compose.runtime.p_2.G(composer, setMeasurePolicy, emptyPolicy)
                androidx.compose.runtime.p_2.G(composer, setLocals, emptyLocals)
                B.r_2.u(emptyKeyHash, composer, setKeyHash, composer, applyKeyHash)
                androidx.compose.runtime.p_2.G(composer, setModifier, emptyMaterialized)
                val emptyText = r6_2.a(2131624173, composer)
                val emptyTextStyle: app.indexrecord.dispatch.S_2 = Y.y0_2.z(composer).j
                P4.b(emptyText, null, Y.y0_2.v(composer).s, 0L, null, 0L, null, 0L, 0, false, 0, 0, emptyTextStyle, composer, 0, 0, 131066)
                composer.X(-37767145)
                // The hint and reset button appear only while the filter reports isActive, so with
                // no filter the empty message stands alone.
                if ((filterState.value as SearchFilter).isActive()) {
                    val filterHint = r6_2.a(2131624157, composer)
                    val filterHintStyle: app.indexrecord.dispatch.S_2 = Y.y0_2.z(composer).l
                    P4.b(filterHint, null, Y.y0_2.v(composer).A, 0L, null, 0L, null, 0L, 0, false, 0, 0, filterHintStyle, composer, 0, 0, 131066)
                    z.c_2.h(composer, y0_2.e(modifier, 4f))
                    composer.X(-37751969)
                    val resetFilterChanged = composer.h(viewModel)
                    var cachedResetFilter = composer.L()
                    if (resetFilterChanged || cachedResetFilter === empty) {
                        cachedResetFilter = FunctionRef0(0, viewModel, SearchViewModel::class.java, "clearMetadataFilter", "clearMetadataFilter()V", 0, 6)
                        composer.i0(cachedResetFilter)
                    }
                    val resetFilterRef = cachedResetFilter as m6.g_2
                    composer.p(false)
                    Y.y0_2.n(resetFilterRef as g6.a_2, null, false, null, null, null, null, SearchScreenComposables.clearFilterLabel, composer, 805306368, 510)
                }
                composer.p(false)
                composer.p(true)
                composer.p(true)
                composer.p(false)
            } else {
                composer.X(-327675660)
                val listPadding: p0_2 = z.c_2.g(0.0f, 2f, 0.0f, mediumSpacing, 5)
                composer.X(682174547)
                // The list content is rebuilt when the uiState holder, keyboardController,
                // viewModel or historyViewModel changes; selectedResultState and
                // selectedIndexState are kept from the first build.
                val contentChanged = composer.f(uiState) or composer.f(keyboardController) or composer.h(viewModel)
                val historyViewModel = this.historyViewModel
                val anyChanged = contentChanged or composer.h(historyViewModel)
                var cachedListContent = composer.L()
                if (anyChanged || cachedListContent === empty) {
                    cachedListContent = SearchResultsContent(uiState, keyboardController, viewModel, historyViewModel, this.selectedResultState, selectedIndexState)
                    composer.i0(cachedListContent)
                }
                val listContent = cachedListContent as g6.k_2
                composer.p(false)
                // The list uses the constructor's listState, so the same holder is passed on every
                // recomposition of this lambda.
                n6.c_2.a(fillMaxSize, listState, listPadding, null, null, null, false, null, listContent, composer, 390, 504)
                composer.p(false)
            }
            // Closes the outer column opened before the query field; it must stay after every
            // branch.
            composer.p(true)
        }
        // Every path, skipped or not, returns S5.A_2.a.
        return S5.A_2.a
    }
}
