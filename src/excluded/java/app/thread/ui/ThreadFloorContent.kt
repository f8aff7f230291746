/*
 * One class serves four kinds of list item, chosen by the kind value each constructor stores; x
 * dispatches on kind and casts the four untyped fields back to what that branch expects. Kind 0
 * builds a clickable item for a reply record, kind 1 an item whose color depends on whether the
 * record's platformId matches a state value, and kind 2 a row with a thumbnail and texts for one
 * matched visual item of a search result. Any other kind builds a clickable compare-target item.
 * Field names are shared across constructors but hold different objects per kind, so each
 * constructor must match the casts in its branch.
 */
package app.thread.ui

import app.actions.SelectTargetAction
import app.backup.RecordCompareViewModel
import app.compare.CompareTarget
import app.compare.ui.CompareTargetContent
import app.compose.material.ThemeColors
import app.compose.material.VisualItemClickAction
import app.core.StringResources
import app.records.RecordOptionContent
import app.search.MatchedVisualItem
import app.search.SearchUiState
import Y.G4_2
import Y.P4
import Y.p2
import Y.s2_2
import androidx.compose.runtime.H_2
import androidx.compose.runtime.a0_2
import com.dalvalor.indexrecord.data.model.UniversalRecord
import s.y_2
import java.util.ArrayList
import java.util.LinkedHashMap

class ThreadFloorContent : g6.p_2 {
    /**
     * Branch selector for x: 0, 1 and 2 have their own branches and every other value falls to the
     * compare-target branch. Only the first constructor lets the caller choose it.
     */
    val kind: Int
    /**
     * This and the three fields below are untyped; a constructor paired with the wrong kind fails
     * only later, with a ClassCastException inside x.
     */
    val items: Any?
    val callback: Any?
    val selectedId: Any?
    val extras: Any?

    constructor(indexedReplies: List<*>, onReplyClick: Any, generatedSpecs: Any, pageState: Any, i: Int) {
        // For kind 0, x needs items to be an ArrayList of UniversalRecord, callback a g6.k_2,
        // selectedId a g6.n_2 and extras a LinkedHashMap. For any kind above 2, it needs items to
        // be a List of CompareTarget, callback a RecordCompareViewModel, and selectedId and extras
        // both a0_2.
        this.kind = i
        this.items = indexedReplies
        this.callback = onReplyClick
        this.selectedId = generatedSpecs
        this.extras = pageState
    }

    /**
     * Parameter names do not match the storage: onAction (the a0_2 compared with platformId) goes
     * to callback, and onItemClick (a UniversalRecord, read as the selected reply) goes to extras.
     */
    constructor(items: ArrayList<*>, onAction: a0_2, onItemClick: UniversalRecord, generatedSpecs: g6.n_2) {
        this.kind = 1
        this.items = items
        this.callback = onAction
        this.extras = onItemClick
        this.selectedId = generatedSpecs
    }

    /**
     * uiState goes to items, the visual item list to callback, the click callback to selectedId
     * and the colors to extras. x takes each row's item from uiState.visualItems but gives the
     * separate list to the click action.
     */
    constructor(colors: ThemeColors, onImageClick: g6.n_2, visualItems: List<*>, uiState: SearchUiState) {
        this.kind = 2
        this.items = uiState
        this.selectedId = onImageClick
        this.callback = visualItems
        this.extras = colors
    }

    /**
     * Every branch returns Unit. In all branches but kind 2, scopeArg is cast to B.c_2 and passed
     * to composer.f; index picks the element from the collection in items.
     */
    override fun x(scopeArg: Any?, indexArg: Any?, composerArg: Any?, changedArg: Any?): Any {
        when (kind) {
            0 -> {
                val item = scopeArg as B.c_2
                val index = (indexArg as Number).toInt()
                val composer = composerArg as H_2
                val changed = (changedArg as Number).toInt()
                // dirty gains 4 or 2 from composer.f(item) when changed has no bit of 6, and 32 or
                // 16 from composer.d(index) when it has no bit of 0x30. Content is built only if
                // composer.O returns true. O receives dirty & 1 and whether dirty & 0x93 differs
                // from 146. Example: changed 0 with f and d false gives dirty 18, and 18 & 0x93 is
                // 18, not 146, so the second argument is true.
                var dirty = changed
                if (changed and 6 == 0) {
                    dirty = changed or if (composer.f(item)) 4 else 2
                }
                if (changed and 0x30 == 0) {
                    dirty = dirty or if (composer.d(index)) 32 else 16
                }
                if (!composer.O(dirty and 1, dirty and 0x93 != 146)) {
                    composer.R()
                } else {
                    // Throws IndexOutOfBoundsException for an index outside items and
                    // ClassCastException if the element is not a UniversalRecord.
                    val record = (items as ArrayList<*>)[index] as UniversalRecord
                    composer.X(424449136)

                    composer.X(-540496715)
                    val onRecordClick = callback as g6.k_2
                    // RecordClickAction is rebuilt when composer.f(onRecordClick) or
                    // composer.h(record) is true, or composer.L() gave j_2.a. Otherwise the stored
                    // action is reused.
                    val invalid = composer.f(onRecordClick) or composer.h(record)
                    var remembered = composer.L()
                    if (invalid || remembered == androidx.compose.runtime.j_2.a) {
                        val clickAction = RecordClickAction(onRecordClick, record, 0)
                        remembered = clickAction
                        composer.i0(clickAction)
                    }
                    val onClick = remembered as g6.a_2

                    composer.p(false)
                    val paddedModifier = z.c_2.A(t0.n_2.a, 16, 0.0f, 2)
                    val fillModifier = z.y0_2.d(paddedModifier, 1.0f)

                    val shape = (composer.j(s2_2.a) as p2).c.c
                    // onRecordClick is handed both to the outer item and to RecordCardContent,
                    // together with the link map and the link callback.
                    val linkNumberToFloor = extras as LinkedHashMap<*, *>
                    val onLinkClick = selectedId as g6.n_2
                    G4_2.c(
                        onClick, fillModifier, false, shape, 0L, 0L, 0.0f, null, null,
                        n0.i.d(540072146, RecordCardContent(record, onLinkClick, linkNumberToFloor, onRecordClick, 0), composer), composer, 48, 1012
                    )
                    // Two X calls open this branch and two p(false) calls follow: one right after
                    // the click-action block and this one at the end.
                    composer.p(false)
                }
                return Unit
            }

            1 -> {
                val item = scopeArg as B.c_2
                val index = (indexArg as Number).toInt()
                val composer = composerArg as H_2
                val changed = (changedArg as Number).toInt()
                var dirty = changed
                if (changed and 6 == 0) {
                    dirty = changed or if (composer.f(item)) 4 else 2
                }
                if (changed and 0x30 == 0) {
                    dirty = dirty or if (composer.d(index)) 32 else 16
                }
                if (!composer.O(dirty and 1, dirty and 0x93 != 146)) {
                    composer.R()
                } else {
                    val record = (items as ArrayList<*>)[index] as UniversalRecord
                    composer.X(425399317)

                    // Plain == comparison: a null state value matches only a null platformId.
                    val isSelected = record.platformId == (callback as a0_2).value
                    val modifier = t0.n_2.a
                    val paddedModifier = z.c_2.A(modifier, 16, 0.0f, 2)
                    val fillModifier = z.y0_2.d(paddedModifier, 1.0f)

                    val themeLocal = s2_2.a
                    val shape = (composer.j(themeLocal) as p2).c.c

                    // Selected items take field h of the theme's a group and others field p. Each
                    // read sits between its own X key and a p(false).
                    val containerColor = if (isSelected) {
                        composer.X(-540457167)
                        val selectedColor = (composer.j(themeLocal) as p2).a.h
                        composer.p(false)
                        selectedColor
                    } else {
                        composer.X(-540454554)
                        val defaultColor = (composer.j(themeLocal) as p2).a.p
                        composer.p(false)
                        defaultColor
                    }
                    // No click action is built in this branch; the selected reply and the callback
                    // only reach RecordOptionContent.
                    val selectedReply = extras as UniversalRecord
                    val onMatchClick = selectedId as g6.n_2
                    G4_2.a(
                        fillModifier, shape, containerColor, 0L, 0.0f, 0.0f, null,
                        n0.i.d(1328198809, RecordOptionContent(record, selectedReply, onMatchClick, 1), composer),
                        composer, 12582918, 120
                    )
                    composer.p(false)
                }
                return Unit
            }

            2 -> {
                // This branch has no dirty or O check, so the layout code below runs on every
                // call; scopeArg is not read.
                val index = (indexArg as Number).toInt()
                val composer = composerArg as H_2
                val changed = (changedArg as Number).toInt()
                val visualItem = (items as SearchUiState).visualItems[index] as MatchedVisualItem

                // Row node: thumbnail, spacer, then a weighted column of texts
                val modifier = t0.n_2.a
                val fillModifier = z.y0_2.d(modifier, 1.0f)
                val verticalAlignment = t0.b_2.v
                val rowMeasurePolicy = z.t0_2.a(z.j_2.a, verticalAlignment, composer, 48)
                val hashCode = java.lang.Long.hashCode(composer.T)
                val localMap = composer.l()

                val materialized = t0.a_2.d(composer, fillModifier)
                val nodeFactory = U0.g_2.b
                composer.b0()
                // composer.S picks k(nodeFactory) over l0(); the column node below repeats the
                // same choice, and a p(true) at the end follows each of the two node setups.
                if (composer.S) {
                    composer.k(nodeFactory)
                } else {
                    composer.l0()
                }
                androidx.compose.runtime.p_2.G(composer, U0.g_2.f, rowMeasurePolicy)
                androidx.compose.runtime.p_2.G(composer, U0.g_2.e, localMap)
                val hashSetter = U0.g_2.g
                val integer = hashCode
                androidx.compose.runtime.p_2.G(composer, hashSetter, integer)
                androidx.compose.runtime.p_2.C(composer, U0.g_2.h)
                androidx.compose.runtime.p_2.G(composer, U0.g_2.d, materialized)
                val imageUrl = visualItem.imageUrl

                val thumbnailModifier = x0.g_2.b(z.y0_2.m(modifier, 56), G.g_2.a(6))
                composer.X(-565422144)

                val onImageClick = selectedId as g6.n_2
                val visualItems = callback as List<*>
                val invalid = composer.f(onImageClick) or composer.h(visualItems) or composer.f(visualItem)
                // The index counts as changed when changed & 0x30 equals 32. It also counts when
                // (changed & 0x70) xor 0x30 exceeds 32 and composer.d(index) is true. Example:
                // changed 0x20 hits the first case directly, while changed 0 gives 0 xor 0x30 = 48
                // > 32, so d(index) decides. The result is ORed with the other three checks.
                val indexInvalid = ((changed and 0x70 xor 0x30) > 32 && composer.d(index) || changed and 0x30 == 32) or invalid
                var remembered = composer.L()
                if (indexInvalid || remembered == androidx.compose.runtime.j_2.a) {
                    // The action gets the full list, this row's index and its visual item, so one
                    // callback serves every row.
                    val clickAction = VisualItemClickAction(onImageClick, visualItems, index, visualItem, 1)
                    remembered = clickAction
                    composer.i0(clickAction)
                }
                val onClick = remembered as g6.a_2

                composer.p(false)
                w3.p_2.b(imageUrl, null, y_2.i(thumbnailModifier, false, null, null, onClick, 15), S0.h_2.a, composer, 1572912, 4024)

                z.c_2.h(composer, z.y0_2.q(modifier, 10))
                if (!(1.0f > 0.0)) {
                    A.a_2.a("invalid weight; must be greater than zero")
                }
                val weight = app.stats.D_2.d(1.0f, Float.MAX_VALUE)
                val weightModifier = z.g0_2(weight, true)
                val columnMeasurePolicy = z.u_2.a(z.j_2.c, t0.b_2.x, composer, 0)
                val hashCode2 = java.lang.Long.hashCode(composer.T)
                val localMap2 = composer.l()
                val materialized2 = t0.a_2.d(composer, weightModifier)
                composer.b0()
                if (composer.S) {
                    composer.k(nodeFactory)
                } else {
                    composer.l0()
                }
                androidx.compose.runtime.p_2.G(composer, U0.g_2.f, columnMeasurePolicy)
                val localsSetter = U0.g_2.e
                androidx.compose.runtime.p_2.G(composer, localsSetter, localMap2)
                B.r_2.u(hashCode2, composer, hashSetter, composer, U0.g_2.h)
                androidx.compose.runtime.p_2.G(composer, U0.g_2.d, materialized2)

                composer.X(-1081729858)
                val confidence = visualItem.confidence
                val themeColors = extras as ThemeColors
                // The confidence line appears only for confidence above 0. The value is multiplied
                // by 100 and truncated to Int before D_2.h receives it with 1 and 100. For
                // example, 0.876 becomes 87.
                if (confidence > 0.0f) {
                    val confidenceText = C7.o_2.e0(
                        C7.o_2.N(
                            StringResources.formattedString(2131624347, arrayOf(app.stats.D_2.h((confidence * 100).toInt(), 1, 100)), composer),
                            "· "
                        )
                    ).toString()

                    val labelStyle = (composer.j(s2_2.a) as p2).b.o

                    P4.b(
                        confidenceText, null, themeColors.accentColor, 0L, j1.k_2.q, 0L, null, 0L, 0, false, 0, 0,
                        labelStyle, composer, 1572864, 0, 131002
                    )
                    // This spacer of 2 is added only together with the confidence text.
                    z.c_2.h(composer, z.y0_2.e(modifier, 2))
                }
                composer.p(false)
                // The subtitle is the same string for every row. Its color comes from contentColor
                // passed with 0.85 to A0.v_2.b.
                val subtitle = StringResources.string(2131624346, composer)
                val alpha = A0.v_2.b(0.85f, themeColors.contentColor)

                val bodyStyle = (composer.j(s2_2.a) as p2).b.l
                P4.b(
                    subtitle, null, alpha, 0L, null, 0L, null, 0L, 2, false, 2, 0,
                    bodyStyle, composer, 0, 24960, 110586
                )
                // The two p(true) calls follow the two node setups, the column first and then the
                // row.
                composer.p(true)
                composer.p(true)
                return Unit
            }

            else -> {
                val item = scopeArg as B.c_2
                val index = (indexArg as Number).toInt()
                val composer = composerArg as H_2
                val changed = (changedArg as Number).toInt()
                var dirty = changed
                if (changed and 6 == 0) {
                    dirty = changed or if (composer.f(item)) 4 else 2
                }
                if (changed and 0x30 == 0) {
                    dirty = dirty or if (composer.d(index)) 32 else 16
                }
                if (!composer.O(dirty and 1, dirty and 0x93 != 146)) {
                    composer.R()
                } else {
                    // Here items is cast to List, not ArrayList, and each element must be a
                    // CompareTarget.
                    val comparisonTargetRecord = (items as List<*>)[index] as CompareTarget

                    composer.X(803458078)
                    val selectedState = selectedId as a0_2
                    val value = selectedState.value

                    val matchesSelected = (value as CompareTarget?)?.id == comparisonTargetRecord.id
                    val otherState = extras as a0_2

                    // Highlighted when either state's CompareTarget id equals this target's id. A
                    // null state value yields null, which matches only a null id.
                    val highlighted = matchesSelected || (otherState.value as CompareTarget?)?.id == comparisonTargetRecord.id
                    composer.X(-1498100002)
                    val compareRecordsViewModel = callback as RecordCompareViewModel
                    val invalid = composer.h(compareRecordsViewModel) or composer.f(comparisonTargetRecord)
                    var remembered = composer.L()
                    // SelectTargetAction receives the view model, the constant 26 and the target.
                    // It is rebuilt when composer.h(viewModel) or composer.f(target) is true, or
                    // composer.L() gave j_2.a.
                    if (invalid || remembered == androidx.compose.runtime.j_2.a) {
                        val selectAction = SelectTargetAction(compareRecordsViewModel, 26, comparisonTargetRecord)
                        remembered = selectAction
                        composer.i0(selectAction)
                    }
                    val onClick = remembered as g6.a_2
                    composer.p(false)

                    val modifier = t0.n_2.a
                    val fillModifier = z.y0_2.d(modifier, 1.0f)
                    val paddedModifier = z.c_2.z(fillModifier, 16, 4)

                    val themeLocal = s2_2.a
                    val shape = (composer.j(themeLocal) as p2).c.c
                    val containerColor: Long

                    // Highlighted items use the same theme field a.h as kind 1's selected color;
                    // the others use a.F.
                    if (highlighted) {
                        composer.X(-1498090253)
                        val highlightColor = (composer.j(themeLocal) as p2).a.h
                        composer.p(false)
                        containerColor = highlightColor
                    } else {
                        composer.X(-1498088655)
                        val defaultColor = (composer.j(themeLocal) as p2).a.F
                        composer.p(false)
                        containerColor = defaultColor
                    }
                    // The flag and both state objects are passed into CompareTargetContent along
                    // with the target.
                    G4_2.c(
                        onClick, paddedModifier, false, shape, containerColor, 0L, 0.0f, null, null,
                        n0.i.d(-96512466, CompareTargetContent(highlighted, comparisonTargetRecord, otherState, selectedState), composer),
                        composer, 48, 996
                    )
                    composer.p(false)
                }
                return Unit
            }
        }
    }
}
