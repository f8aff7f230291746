/*
 * Builds one screen body that picks among three views from the holders passed to the constructor:
 * a finished comparison wins, otherwise a single selected snapshot, otherwise a column for
 * choosing two snapshots. The column stacks header text, a row with compare and clear buttons, a
 * progress indicator, a failure notice with a retry button, an empty prompt and a weighted
 * snapshot list. leftSnapshotState and rightSnapshotState are shared by every part of the column:
 * they set which buttons are enabled and are handed to the compare, clear and list callbacks. Each
 * callback is built once, stored through the composer and rebuilt only when the inputs checked for
 * it change.
 */
package app.compare.ui

import B.G_2
import C.x_2
import S5.A_2
import Y.P4
import Y.b5_2
import Y.p2
import Y.s2_2
import Y.w3_2
import androidx.compose.runtime.H_2
import androidx.compose.runtime.a0_2
import androidx.compose.runtime.j_2
import androidx.compose.runtime.p_2
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.I5_2
import g6.k_2
import g6.o_2
import app.settings.ActionHandler
import history.DownloadState
import app.backup.FailedState
import app.backup.RecordCompareViewModel
import app.backup.RecordHistoryState
import history.SettingsOption
import history.SnapshotComparison
import progress.ProgressAction
import app.observe.HistoricalRecord
import t0.n_2
import app.sync2.RecordTask
import app.core.RecordHistoryScreen
import z.g0_2
import z.n0_2
import z.t0_2
import z.u_2

/**
 * The constructor holders are read through value on every pass, so each pass reflects their
 * current contents; the modifiers are passed on unchanged to the nested calls.
 */
class SnapshotCompareScreen(
    val modifier: G_2,
    val viewModel: RecordCompareViewModel,
    val contentModifier: G_2,
    val snapshotState: a0_2<HistoricalRecord?>,
    val comparisonState: a0_2<SnapshotComparison?>,
    val loadingState: a0_2<Boolean>,
    val selectedLeftState: a0_2<*>,
    val selectedRightState: a0_2<*>,
    val bottomModifier: G_2,
    val historyState: a0_2<RecordHistoryState>,
    val leftSnapshotState: a0_2<HistoricalRecord?>,
    val rightSnapshotState: a0_2<HistoricalRecord?>,
    val retryingState: a0_2<Boolean>
) : o_2 {
    /**
     * Takes its three arguments untyped and casts them itself; every path, including the skip
     * path, returns A_2.a.
     */
    override fun i(
        paddingArg: Any?,
        composerArg: Any?,
        changedArg: Any?
    ): Any {
        val paddingValues = paddingArg as n0_2
        val composer = composerArg as H_2
        val changed = (changedArg as Number).toInt()
        var flags = changed
        // When changed has no bits set under mask 6, flags gains 4 or 2 from
        // composer.f(paddingValues); for example changed = 16 gives flags 18 when f is false and
        // 20 when it is true.
        if ((changed and 6) == 0) {
            flags = flags or (if (composer.f(paddingValues)) 4 else 2)
        }
        // The body is skipped only when flags and 19 equal 18 and composer.z() is true: flags 18
        // gives 18 and may skip, while flags 20 gives 16 and always renders.
        if ((flags and 19) != 18 || !composer.z()) {
            val currentSnapshot = snapshotState.value
            val comparison = comparisonState.value
            val modifierCompanion = n_2.a

            // A non-null comparison takes precedence, so the selected snapshot and the picker
            // column are ignored until comparisonState is cleared.
            if (comparison != null) {
                composer.X(1160999862)
                val selectedRecord = loadingState.value
                val innerModifier = z.c_2.x(modifierCompanion, paddingValues)
                composer.X(1161002404)
                val viewModelRef = viewModel
                // Kotlin's Boolean or is not short-circuit, so composer.h runs for both the view
                // model and the comparison on every pass.
                val inputsChanged = composer.h(viewModelRef) or composer.h(comparison)
                var invalidateLayoutDisplay = composer.L()

                // A RecordTask is rebuilt when either input changed or the stored value is j_2.a;
                // otherwise the one stored on an earlier pass is reused.
                if (inputsChanged || invalidateLayoutDisplay === j_2.a) {
                    invalidateLayoutDisplay = RecordTask(
                        viewModelRef,
                        24,
                        comparison
                    )
                    composer.i0(invalidateLayoutDisplay)
                }
                // Matches composer.X(1161002404); the p(false) after showComparison matches
                // composer.X(1160999862), and each X call in this method must keep such a partner
                // in the same branch.
                composer.p(false)
                // The Boolean from loadingState is passed second, beside the padded modifier and
                // the outer modifier; the cached RecordTask is the callback.
                RecordHistoryScreen.showComparison(
                    comparison,
                    selectedRecord,
                    innerModifier,
                    modifier,
                    invalidateLayoutDisplay as g6.a_2,
                    composer,
                    0
                )
                composer.p(false)
            } else {
                val record = currentSnapshot
                if (record != null) {
                    composer.X(1631506286)
                    // record.id is passed with this key, and this call is matched by one of the
                    // two p(false) calls that close the branch.
                    composer.V(1161012644, record.id)
                    val innerModifier = z.c_2.A(
                        z.c_2.x(modifierCompanion, paddingValues),
                        16f,
                        0.0f,
                        2
                    )
                    val invalidateLayoutDisplay = contentModifier
                    composer.X(1161020461)
                    // Only the record is checked here; the selection holders go into ActionHandler
                    // as holders, so a change to their values needs no rebuild.
                    val recordChanged = composer.f(record)
                    var itemsContent = composer.L()
                    if (recordChanged || itemsContent === j_2.a) {
                        itemsContent = ActionHandler(
                            record,
                            selectedLeftState,
                            selectedRightState,
                            22
                        )
                        composer.i0(itemsContent)
                    }
                    composer.p(false)
                    // The same call shape, with trailing masks 0 and 508, draws the snapshot list
                    // at the end of the column.
                    n6.c_2.a(
                        innerModifier,
                        invalidateLayoutDisplay,
                        null,
                        null,
                        null,
                        null,
                        false,
                        null,
                        itemsContent as k_2,
                        composer,
                        0,
                        508
                    )
                    composer.p(false)
                    composer.p(false)
                } else {
                    composer.X(1161044022)
                    // Column: header text, action row, status and the snapshot list
                    val mod = z.c_2.x(modifierCompanion, paddingValues).d(z.y0_2.c)
                    val columnMeasurePolicy = u_2.a(
                        z.j_2.c,
                        t0.b_2.x,
                        composer,
                        0
                    )
                    // The key hash, the local map and the resolved modifier are read before the
                    // node is emitted, and the setters below apply them afterwards.
                    val keyHash = composer.T.hashCode()
                    val localMap = composer.l()
                    val measuredModifier =
                        t0.a_2.d(composer, mod)
                    val nodeFactory = U0.g_2.b
                    composer.b0()
                    // composer.S selects between creating a node from nodeFactory and calling
                    // composer.l0(); both paths then run the same setters.
                    if (composer.S) {
                        composer.k(nodeFactory)
                    } else {
                        composer.l0()
                    }
                    val setMeasurePolicy = U0.g_2.f
                    p_2.G(
                        composer,
                        setMeasurePolicy,
                        columnMeasurePolicy
                    )
                    val setLocalMap = U0.g_2.e
                    p_2.G(
                        composer,
                        setLocalMap,
                        localMap
                    )
                    val setKeyHash = U0.g_2.g
                    p_2.G(
                        composer,
                        setKeyHash,
                        keyHash
                    )
                    val keyHashUpdate = U0.g_2.h
                    // The column applies its key hash through p_2.G followed by p_2.C; the button
                    // row does the same through the single I5_2.p call.
                    p_2.C(
                        composer,
                        keyHashUpdate
                    )
                    val setModifier = U0.g_2.d
                    p_2.G(
                        composer,
                        setModifier,
                        measuredModifier
                    )
                    // The 16f spacing is reused for the header, the button row, the progress
                    // indicator, the failure text and the empty prompt.
                    val spacing = 16f
                    val headerModifier = z.c_2.y(modifierCompanion, spacing)
                    // The header style is field b.l of the value composer.j(s2_2.a) returns, cast
                    // to p2.
                    val headerStyle = (composer.j(s2_2.a) as p2).b.l
                    // Of the P4.b calls in this file, only this one passes a style, and its last
                    // mask 131068 is 131072 below the 262140 used where style is null.
                    P4.b(
                        "\u6309\u9605\u8bfb\u65f6\u95f4\u5012\u5e8f\u6392\u5217\uff0c\u9009\u62e9\u4e24\u4e2a\u5feb\u7167\u8fdb\u884c\u6bd4\u8f83\u3002",
                        headerModifier,
                        0L,
                        0L,
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        headerStyle,
                        composer,
                        54,
                        0,
                        131068
                    )

                    // Row with the compare and clear buttons
                    val buttonRowModifier = z.c_2.A(
                        modifierCompanion,
                        spacing,
                        0.0f,
                        2
                    )
                    // The row places its children with 8f gaps via z.j_2.g and reuses nodeFactory
                    // and the column's setter values.
                    val rowMeasurePolicy = t0_2.a(
                        z.j_2.g(8f),
                        t0.b_2.u,
                        composer,
                        6
                    )
                    val rowKeyHash = composer.T.hashCode()
                    val rowLocalMap = composer.l()
                    val rowMeasuredModifier =
                        t0.a_2.d(composer, buttonRowModifier)
                    composer.b0()
                    if (composer.S) {
                        composer.k(nodeFactory)
                    } else {
                        composer.l0()
                    }
                    p_2.G(
                        composer,
                        setMeasurePolicy,
                        rowMeasurePolicy
                    )
                    p_2.G(
                        composer,
                        setLocalMap,
                        rowLocalMap
                    )
                    I5_2.p(
                        rowKeyHash,
                        composer,
                        setKeyHash,
                        composer,
                        keyHashUpdate
                    )
                    p_2.G(
                        composer,
                        setModifier,
                        rowMeasuredModifier
                    )
                    // Compare is enabled only while both sides hold a snapshot.
                    val compareEnabled =
                        leftSnapshotState.value != null &&
                                rightSnapshotState.value != null

                    composer.X(-849458553)
                    val viewModelChanged = composer.h(viewModel)
                    var compareAction = composer.L()
                    // Only the view model is checked; the two holders are captured as holders, so
                    // changes to their values reuse the same action.
                    if (viewModelChanged || compareAction === j_2.a) {
                        val compareActionLocal = B.o_2(
                            viewModel,
                            leftSnapshotState,
                            rightSnapshotState,
                            23
                        )
                        composer.i0(compareActionLocal)
                        compareAction = compareActionLocal
                    }
                    composer.p(false)
                    Y.y0_2.b(
                        compareAction as g6.a_2,
                        null,
                        compareEnabled,
                        null,
                        null,
                        null,
                        null,
                        null,
                        SnapshotButtonContents.compareButton,
                        composer,
                        805306368,
                        506
                    )
                    // Clear depends only on the left side: a right selection with an empty left
                    // leaves the button disabled.
                    val clearEnabled =
                        leftSnapshotState.value != null
                    composer.X(-849454366)
                    var clearAction = composer.L()
                    // This action captures nothing but the two holders, so it is built on the
                    // first pass and then always reused.
                    if (clearAction === j_2.a) {
                        clearAction = b5_2(
                            3,
                            leftSnapshotState,
                            rightSnapshotState
                        )
                        composer.i0(clearAction)
                    }
                    composer.p(false)
                    Y.y0_2.p(
                        clearAction as g6.a_2,
                        null,
                        clearEnabled,
                        null,
                        null,
                        null,
                        SnapshotButtonContents.clearButton,
                        composer,
                        805306374,
                        506
                    )
                    // Passing true matches the row's b0 call, ending the row before the status
                    // items are added to the column.
                    composer.p(true)
                    composer.X(336251930)
                    val isRetrying = retryingState.value
                    val histState = historyState
                    // The indicator shows while retrying or while the history status equals
                    // SettingsOption, so both conditions can show one indicator.
                    if (isRetrying || histState.value.status == SettingsOption) {
                        val circleModifier = z.c_2.y(modifierCompanion, spacing)
                        composer.X(336256615)
                        var semanticsProperties = composer.L()
                        // ProgressAction(8) is built once and applied to the indicator's modifier
                        // through c1.p_2.b with false.
                        if (semanticsProperties === j_2.a) {
                            val progressAction = ProgressAction(8)
                            composer.i0(progressAction)
                            semanticsProperties = progressAction
                        }
                        composer.p(false)
                        w3_2.a(
                            c1.p_2.b(
                                circleModifier,
                                false,
                                semanticsProperties as k_2
                            ),
                            0L,
                            0f,
                            0L,
                            0,
                            0f,
                            composer,
                            0,
                            62
                        )
                    }
                    composer.p(false)
                    composer.X(336259621)
                    // FailedState is matched with is, while SettingsOption and DownloadState are
                    // compared with ==.
                    val hasFailed = histState.value.status is FailedState
                    if (hasFailed) {
                        P4.b(
                            "\u65e0\u6cd5\u8bfb\u53d6\u672c\u5730\u5386\u53f2\uff0c\u5df2\u52a0\u8f7d\u7684\u5feb\u7167\u4ecd\u53ef\u67e5\u770b\u3002",
                            z.c_2.y(modifierCompanion, spacing),
                            0L,
                            0L,
                            null,
                            0L,
                            null,
                            0L,
                            0,
                            false,
                            0,
                            0,
                            null,
                            composer,
                            54,
                            0,
                            262140
                        )
                        // Retry is disabled while retryingState is true, and the indicator above
                        // shows in that case.
                        val retryEnabled = !retryingState.value
                        composer.X(336265872)
                        val retryViewModelChanged = composer.h(viewModel)
                        var retryAction = composer.L()
                        if (retryViewModelChanged || retryAction === j_2.a) {
                            // The method reference is stored, then cast to m6.g_2 and g6.a_2 when
                            // passed to the button.
                            val viewModelRetry = viewModel::retry
                            composer.i0(viewModelRetry)
                            retryAction = viewModelRetry
                        }
                        composer.p(false)
                        Y.y0_2.p(
                            (retryAction as m6.g_2) as g6.a_2,
                            null,
                            retryEnabled,
                            null,
                            null,
                            null,
                            SnapshotButtonContents.retryButton,
                            composer,
                            805306368,
                            506
                        )
                    }
                    composer.p(false)
                    composer.X(336268560)
                    val isDownloaded = histState.value.status == DownloadState
                    if (isDownloaded) {
                        // The empty prompt appears only when the status equals DownloadState; an
                        // empty list under any other status shows no prompt.
                        if (histState.value.snapshots.isEmpty()) {
                            val emptyPromptModifier =
                                z.c_2.y(modifierCompanion, spacing)
                            P4.b(
                                "\u6682\u65e0\u5386\u53f2\u5feb\u7167",
                                emptyPromptModifier,
                                0L,
                                0L,
                                null,
                                0L,
                                null,
                                0L,
                                0,
                                false,
                                0,
                                0,
                                null,
                                composer,
                                54,
                                0,
                                262140
                            )
                        }
                    }
                    composer.p(false)
                    if (!(1.0f > 0.0)) {
                        A.a_2.a("invalid weight; must be greater than zero")
                    }
                    // The list gets 1.0f, the value the preceding check tests against zero, with
                    // Float.MAX_VALUE and true, so it takes the column's remaining height after
                    // the items above.
                    val listModifier = g0_2(v4.D_2.d(1.0f, Float.MAX_VALUE), true)
                    composer.X(336279154)
                    // histState is checked with composer.f and the view model with composer.h; the
                    // selection holders are again passed as holders.
                    val listInputsChanged = composer.f(histState) or composer.h(viewModel)
                    var listContent = composer.L()
                    if (listInputsChanged || listContent === j_2.a) {
                        val listContentLocal = x_2(
                            histState,
                            viewModel,
                            leftSnapshotState,
                            rightSnapshotState,
                            8
                        )
                        composer.i0(listContentLocal)
                        listContent = listContentLocal
                    }
                    composer.p(false)
                    // bottomModifier comes second here, where the single-snapshot view passes
                    // contentModifier.
                    n6.c_2.a(
                        listModifier,
                        bottomModifier,
                        null,
                        null,
                        null,
                        null,
                        false,
                        null,
                        listContent as k_2,
                        composer,
                        0,
                        508
                    )
                    // true matches the column's b0 call, and the false after it matches
                    // composer.X(1161044022).
                    composer.p(true)
                    composer.p(false)
                }
            }
        } else {
            // Reached only on the skip path, where nothing is drawn.
            composer.R()
        }
        return A_2.a
    }
}
