/*
 * Renders one of six composable bodies from a single object, picked by kind: a comment-list header
 * with two sort chips, a subject card, four segmented navigation tabs, a row of season chips, a
 * title/subtitle/caption card, and an image-index switch row. The three captured fields carry the
 * inputs for each body. Each branch casts them to the types it expects, so a mismatch throws
 * ClassCastException when invoke runs. Every branch follows the same pattern: decode the change
 * flags, then either run the body or call composer.R(), and return UnitValue.instance. Click
 * handlers live in composer slots read by composer.L(). A new handler is stored with composer.i0
 * only when the read value is j_2.a or a checked input returns true.
 */
package app.detail

import android.content.Context
import androidx.compose.runtime.H_2
import androidx.compose.runtime.L0_2
import androidx.compose.runtime.a0_2
import androidx.compose.runtime.j_2
import androidx.compose.runtime.p_2
import app.compose.material.AppThemeLocals
import app.compose.material.SegmentedTab
import app.compose.material.SegmentedTabColors
import app.compose.material.SurfaceChip
import app.compose.material.SwitchRow
import app.compose.material.TextDisplay
import app.compose.material.ThemeColors
import app.compose.material.ToggleChip
import app.content.ImageIndexMode
import app.lambdas.DeferredAction
import app.lambdas.HashCombiner
import app.lambdas.ListItemScope
import app.observe.SortOrder
import checks.Preconditions
import chips.ChipClick
import com.dalvalor.indexrecord.data.model.DoubanSubjectMetadata
import composition.ComposableLambdas
import core.UnitValue
import fonts.Scheme
import functions.ClickAction
import functions.ClickCallback
import functions.ComposableContent
import labels.ChipLabel
import layout.ArrangementPresets
import layout.ButtonScope
import layout.CardScope
import layout.ChipRowScope
import layout.ColumnMeasure
import layout.Layouts
import layout.RowMeasure
import layout.SizeModifiers
import layout.WeightedModifier
import navigation.NavigationClick
import navigation.NavigationIcons
import node.ComposeNodeSetters
import shape.ShapeFactory
import state.StateUpdate
import theme.AppTheme
import ui.Alignments
import ui.ModifierCompanion
import ui.ModifierComposer
import app.stats.SubjectCard

/**
 * captured1, captured2 and captured3 have no fixed type, and their meaning depends on kind. For
 * kind 0 they are the answer list, the current SortOrder and the DetailViewModel. For kind 4 they
 * are the title, subtitle and caption strings.
 */
class CommentsLambda(
    @JvmField val captured1: Any?,
    @JvmField val captured2: Any?,
    @JvmField val captured3: Any?,
    @JvmField val kind: Int
) : ComposableContent {

        /**
         * receiver is cast to the scope type of the branch, composerArg to H_2 and changedFlags to
         * Number. Kind values 0 to 4 each pick their own branch, and every other value, negatives
         * included, falls to the image-index switch branch.
         */
        override fun invoke(receiver: Any?, composerArg: Any?, changedFlags: Any?): Any = when (kind) {
            0 -> {
                val scope = receiver as ListItemScope
                val composer = composerArg as H_2
                val changed = (changedFlags as Number).toInt()
                // Only the bits in 0x11 decide this test. With changed equal to 0x10, the body
                // runs only if composer.z() returns false, while 0x11, 0x01 or 0x00 always run it.
                if ((changed and 0x11) != 0x10 || !composer.z()) {
                    val spacing = 12f
                    val arrangement = ArrangementPresets.spaced(spacing)
                    val alignment = Alignments.headerAlignment
                    val modifier = ModifierCompanion.base
                    val measurePolicy = RowMeasure.measurePolicy(arrangement, alignment, composer, 54)
                    // keyHash, locals and the materialized modifier are gathered before
                    // composer.b0(). The p_2.G setter calls that follow write them into the node
                    // in that order.
                    val keyHash = composer.T.hashCode()
                    val locals = composer.l()
                    val materialized = ModifierComposer.materialize(composer, modifier)
                    val factory = ComposeNodeSetters.create
                    // Emit the header row node
                    composer.b0()
                    // composer.S picks between composer.k(factory) and composer.l0(). Either way,
                    // the setter calls below are applied right after.
                    if (composer.S) {
                        composer.k(factory)
                    } else {
                        composer.l0()
                    }
                    p_2.G(composer, ComposeNodeSetters.setMeasurePolicy, measurePolicy)
                    p_2.G(composer, ComposeNodeSetters.setLocals, locals)
                    p_2.G(composer, ComposeNodeSetters.setKeyHash, keyHash)
                    p_2.C(composer, ComposeNodeSetters.applyKeyHash)
                    p_2.G(composer, ComposeNodeSetters.setModifier, materialized)
                    // The count comes from the size of the captured list, so a list of 3 answers
                    // gives the title 回答 (3) and an empty list gives 回答 (0).
                    val title = HashCombiner.concat("回答 (", (captured1 as List<*>).size, ")")
                    val titleStyle = (composer.j(AppThemeLocals.theme) as ThemeColors).typography.sectionStyle
                    TextDisplay.text(title, null, 0L, 0L, Scheme.emphasis, 0L, null, 0L, 0, false, 0, 0, titleStyle, composer, 1572864, 0, 131006)
                    if (!(1.0f > 0.0)) {
                        Preconditions.fail("invalid weight; must be greater than zero")
                    }
                    // The spacer gets weight 1.0 bounded by SubjectCard.limit up to
                    // Float.MAX_VALUE. It sits between the title and the two sort chips.
                    Layouts.spacer(composer, WeightedModifier(SubjectCard.limit(1.0f, Float.MAX_VALUE), true))
                    val sortOrder = captured2 as SortOrder
                    val votesSelected = sortOrder == SortOrder.VOTEUP
                    // Each composer.X key here is matched by composer.p(false) once the click
                    // handler has been read or stored. The two chips use different keys.
                    composer.X(197916452)
                    val viewModel = captured3 as DetailViewModel
                    val votesChanged = composer.h(viewModel)
                    var votesClick = composer.L()
                    val empty = j_2.a
                    // A new CommentSortClick is built when composer.h(viewModel) returns true or
                    // the slot still holds j_2.a; otherwise the stored handler is reused. Index 0
                    // goes with VOTEUP, and index 1 below goes with LATEST.
                    if (votesChanged || votesClick === empty) {
                        votesClick = CommentSortClick(viewModel, 0)
                        composer.i0(votesClick)
                    }
                    val onVotes = votesClick as ClickAction
                    composer.p(false)
                    // One chip shows as selected when sortOrder is VOTEUP or LATEST. Any other
                    // SortOrder value leaves both chips unselected.
                    ToggleChip.chip(votesSelected, onVotes, SortOptions.VOTES_OPTION, null, false, null, null, null, null, null, null, null, null, composer, 384, 16376)
                    val latestSelected = sortOrder == SortOrder.LATEST
                    composer.X(197924772)
                    val latestChanged = composer.h(viewModel)
                    var latestClick = composer.L()
                    if (latestChanged || latestClick === empty) {
                        latestClick = CommentSortClick(viewModel, 1)
                        composer.i0(latestClick)
                    }
                    val onLatest = latestClick as ClickAction
                    composer.p(false)
                    ToggleChip.chip(latestSelected, onLatest, SortOptions.TIME_OPTION, null, false, null, null, null, null, null, null, null, null, composer, 384, 16376)
                    // This composer.p(true) pairs with the single composer.b0() above. The spacer
                    // after it uses the base modifier with the same 12f value as the row spacing.
                    composer.p(true)
                    Layouts.spacer(composer, SizeModifiers.height(modifier, spacing))
                } else {
                    composer.R()
                }
                UnitValue.instance
            }

            // The subject card's update callback is a StateUpdate over captured2 and captured3,
            // both cast to a0_2, with tag 2.
            1 -> {
                val scope = receiver as ListItemScope
                val composer = composerArg as H_2
                val changed = (changedFlags as Number).toInt()
                if ((changed and 0x11) != 0x10 || !composer.z()) {
                    composer.X(-914254512)
                    var update = composer.L()
                    // Unlike the other branches, no input is checked here. The StateUpdate is
                    // built only while the slot holds j_2.a, so later values of captured2 or
                    // captured3 do not replace it.
                    if (update === j_2.a) {
                        update = StateUpdate(captured2 as a0_2, 2, captured3 as a0_2)
                        composer.i0(update)
                    }
                    val onUpdate = update as ClickCallback
                    composer.p(false)
                    // captured1 must be a DoubanSubjectMetadata, and the flag value 48 is passed
                    // through as given.
                    SubjectCard.show(captured1 as DoubanSubjectMetadata, onUpdate, composer, 48)
                } else {
                    composer.R()
                }
                UnitValue.instance
            }

            // The navigation tab branch folds the scope into the flags before testing them, and
            // uses a wider mask than the other branches.
            2 -> {
                val scope = receiver as ButtonScope
                val composer = composerArg as H_2
                var changed = (changedFlags as Number).toInt()
                // When bits 0x6 are empty, 0x4 is added if composer.f(scope) returns true and 0x2
                // otherwise. For example, flags 0x10 with f true become 0x14.
                if ((changed and 0x6) == 0) {
                    changed = changed or (if (composer.f(scope)) 0x4 else 0x2)
                }
                // With mask 0x13, the body is skipped only for 0x12 with composer.z() true. The
                // 0x14 example above masks to 0x10, so the body always runs.
                if ((changed and 0x13) != 0x12 || !composer.z()) {
                    val state = captured1 as L0_2
                    // Tab i is selected when state.f() equals i, for i from 0 to 3, and an
                    // out-of-range value leaves all four tabs unselected. The value is read again
                    // before each tab.
                    val firstSelected = state.f() == 0
                    composer.X(152173668)
                    val stateChanged = composer.f(state)
                    val navigator = captured2 as AppTheme
                    val firstChanged = stateChanged or composer.h(navigator)
                    var firstClick = composer.L()
                    val empty = j_2.a
                    if (firstChanged || firstClick === empty) {
                        firstClick = NavigationClick(navigator, state, 0)
                        composer.i0(firstClick)
                    }
                    val onFirst = firstClick as ClickAction
                    composer.p(false)
                    val firstIcon = NavigationIcons.firstIcon
                    val firstLabel = NavigationIcons.firstLabel
                    // itemFlags keeps bits 0xe of changed and adds 0x180c00. For changed 0x14 this
                    // gives 0x180c04, which is passed to all four SegmentedTab.item calls.
                    val itemFlags = (changed and 0xe) or 0x180c00
                    val colors = captured3 as SegmentedTabColors
                    SegmentedTab.item(scope, firstSelected, onFirst, firstIcon, null, false, firstLabel, false, colors, composer, itemFlags)
                    val secondSelected = state.f() == 1
                    composer.X(152193156)
                    // Each tab repeats the same pattern. Its handler is rebuilt when the state or
                    // navigator check returns true or the slot is empty. It is then a
                    // NavigationClick with the same index that decides its selection.
                    val secondChanged = composer.f(state) or composer.h(navigator)
                    var secondClick = composer.L()
                    if (secondChanged || secondClick === empty) {
                        secondClick = NavigationClick(navigator, state, 1)
                        composer.i0(secondClick)
                    }
                    val onSecond = secondClick as ClickAction
                    composer.p(false)
                    SegmentedTab.item(scope, secondSelected, onSecond, NavigationIcons.secondIcon, null, false, NavigationIcons.secondLabel, false, colors, composer, itemFlags)
                    val thirdSelected = state.f() == 2
                    composer.X(152212836)
                    val thirdChanged = composer.f(state) or composer.h(navigator)
                    var thirdClick = composer.L()
                    if (thirdChanged || thirdClick === empty) {
                        thirdClick = NavigationClick(navigator, state, 2)
                        composer.i0(thirdClick)
                    }
                    val onThird = thirdClick as ClickAction
                    composer.p(false)
                    SegmentedTab.item(scope, thirdSelected, onThird, NavigationIcons.thirdIcon, null, false, NavigationIcons.thirdLabel, false, colors, composer, itemFlags)
                    val fourthSelected = state.f() == 3
                    composer.X(152232516)
                    val fourthChanged = composer.f(state) or composer.h(navigator)
                    var fourthClick = composer.L()
                    if (fourthChanged || fourthClick === empty) {
                        fourthClick = NavigationClick(navigator, state, 3)
                        composer.i0(fourthClick)
                    }
                    val onFourth = fourthClick as ClickAction
                    composer.p(false)
                    SegmentedTab.item(scope, fourthSelected, onFourth, NavigationIcons.fourthIcon, null, false, NavigationIcons.fourthLabel, false, colors, composer, itemFlags)
                } else {
                    composer.R()
                }
                UnitValue.instance
            }

            // The season chip row emits one SurfaceChip per string in captured1, so an empty list
            // emits nothing.
            3 -> {
                val scope = receiver as ChipRowScope
                val composer = composerArg as H_2
                val changed = (changedFlags as Number).toInt()
                if ((changed and 0x11) != 0x10 || !composer.z()) {
                    // Each iteration uses the same composer.X key and calls composer.p(false)
                    // before its chip is emitted.
                    for (season in captured1 as List<String>) {
                        composer.X(-415084710)
                        val onSelect = captured2 as ClickCallback
                        // The ChipClick is rebuilt when composer.f returns true for either
                        // onSelect or season, or when the slot is empty. It wraps onSelect with
                        // the season and tag 2.
                        val itemChanged = composer.f(onSelect) or composer.f(season)
                        var click = composer.L()
                        if (itemChanged || click === j_2.a) {
                            click = ChipClick(onSelect, season, 2)
                            composer.i0(click)
                        }
                        val onClick = click as ClickAction
                        composer.p(false)
                        // The label is a separate composable lambda keyed 538444333 around
                        // ChipLabel, which gets the season and captured3 as its callback. The chip
                        // shape is rounded with 10f, and its color is read from the theme on every
                        // pass.
                        SurfaceChip.chip(
                            onClick, null, false, ShapeFactory.rounded(10f),
                            (composer.j(AppThemeLocals.theme) as ThemeColors).colors.chipColor, 0L, 0.0f, null, null,
                            ComposableLambdas.create(538444333, ChipLabel(season, 3, captured3 as ClickCallback), composer),
                            composer, 0, 998,
                        )
                    }
                } else {
                    composer.R()
                }
                UnitValue.instance
            }

            // The card branch lays out a padded full-width column holding the title, a 4-unit gap,
            // and a row with the subtitle and caption.
            4 -> {
                val scope = receiver as CardScope
                val composer = composerArg as H_2
                val changed = (changedFlags as Number).toInt()
                if ((changed and 0x11) != 0x10 || !composer.z()) {
                    val modifier = ModifierCompanion.base
                    val fullWidth = SizeModifiers.fillWidth(modifier, 1.0f)
                    val spacing = 12f
                    // The value 12f is passed for both padding arguments, applied to the
                    // full-width modifier.
                    val padded = Layouts.paddingBoth(fullWidth, spacing, spacing)
                    val alignment = Alignments.cardAlignment
                    val columnPolicy = ColumnMeasure.measurePolicy(ArrangementPresets.columnDefault, alignment, composer, 48)
                    val keyHash = composer.T.hashCode()
                    val locals = composer.l()
                    val materialized = ModifierComposer.materialize(composer, padded)
                    val factory = ComposeNodeSetters.create
                    // Emit the card's column node
                    composer.b0()
                    if (composer.S) {
                        composer.k(factory)
                    } else {
                        composer.l0()
                    }
                    // The setter objects are held in locals so the nested row below reuses them,
                    // along with the same factory.
                    val setMeasurePolicy = ComposeNodeSetters.setMeasurePolicy
                    p_2.G(composer, setMeasurePolicy, columnPolicy)
                    val setLocals = ComposeNodeSetters.setLocals
                    p_2.G(composer, setLocals, locals)
                    val setKeyHash = ComposeNodeSetters.setKeyHash
                    p_2.G(composer, setKeyHash, keyHash)
                    val applyKeyHash = ComposeNodeSetters.applyKeyHash
                    p_2.C(composer, applyKeyHash)
                    val setModifier = ComposeNodeSetters.setModifier
                    p_2.G(composer, setModifier, materialized)
                    val themeLocal = AppThemeLocals.theme
                    val titleStyle = (composer.j(themeLocal) as ThemeColors).typography.titleStyle
                    val titleColor = (composer.j(themeLocal) as ThemeColors).colors.titleColor
                    // captured1, captured2 and captured3 must all be Strings here. Title, subtitle
                    // and caption each read their style and color from the same theme local.
                    TextDisplay.text(captured1 as String, null, titleColor, 0L, null, 0L, null, 0L, 0, false, 1, 0, titleStyle, composer, 0, 27648, 106490)
                    Layouts.spacer(composer, SizeModifiers.height(modifier, 4f))
                    // Emit the nested row node
                    val rowAlignment = Alignments.infoRowAlignment
                    val rowPolicy = RowMeasure.measurePolicy(ArrangementPresets.rowDefault, rowAlignment, composer, 54)
                    val rowKeyHash = composer.T.hashCode()
                    val rowLocals = composer.l()
                    val rowModifier = ModifierComposer.materialize(composer, modifier)
                    composer.b0()
                    if (composer.S) {
                        composer.k(factory)
                    } else {
                        composer.l0()
                    }
                    p_2.G(composer, setMeasurePolicy, rowPolicy)
                    p_2.G(composer, setLocals, rowLocals)
                    // HashCombiner.updateHash takes the place of the separate setKeyHash and
                    // applyKeyHash calls used for the column. It is given both setters and the
                    // row's own key hash.
                    HashCombiner.updateHash(rowKeyHash, composer, setKeyHash, composer, applyKeyHash)
                    p_2.G(composer, setModifier, rowModifier)
                    val subtitleStyle = (composer.j(themeLocal) as ThemeColors).typography.subtitleStyle
                    val weight = Scheme.emphasis
                    val subtitleColor = (composer.j(themeLocal) as ThemeColors).colors.subtitleColor
                    TextDisplay.text(captured2 as String, null, subtitleColor, 0L, weight, 0L, null, 0L, 0, false, 1, 0, subtitleStyle, composer, 1572864, 24576, 114618)
                    val captionStyle = (composer.j(themeLocal) as ThemeColors).typography.captionStyle
                    val captionColor = (composer.j(themeLocal) as ThemeColors).colors.captionColor
                    val captionModifier = Layouts.paddingSides(modifier, 3f, 0.0f, 0.0f, 2f, 6)
                    TextDisplay.text(captured3 as String, captionModifier, captionColor, 0L, null, 0L, null, 0L, 0, false, 0, 0, captionStyle, composer, 0, 0, 131064)
                    // There are two composer.p(true) calls, one for each composer.b0() above, with
                    // the nested row's call first.
                    composer.p(true)
                    composer.p(true)
                } else {
                    composer.R()
                }
                UnitValue.instance
            }

            else -> {
                // Any kind outside 0 to 4 lands here. captured1 must be an a0_2, captured2 a
                // Context and captured3 a String.
                val scope = receiver as CardScope
                val composer = composerArg as H_2
                val changed = (changedFlags as Number).toInt()
                if ((changed and 0x11) != 0x10 || !composer.z()) {
                    val itemText = ImageIndexMode.itemText
                    composer.X(-1850295935)
                    val imageSearchEnabled = captured1 as a0_2
                    val stateChanged = composer.f(imageSearchEnabled)
                    val context = captured2 as Context
                    val contextChanged = stateChanged or composer.h(context)
                    val target = captured3 as String
                    // The three checks are combined with or rather than ||, so composer.f and
                    // composer.h run for every input on each pass, before the slot is read.
                    val anyChanged = contextChanged or composer.f(target)
                    var action = composer.L()
                    if (anyChanged || action === j_2.a) {
                        // The DeferredAction receives context, target and the a0_2 value with tag
                        // 17. It is rebuilt whenever any of the three checks returns true.
                        action = DeferredAction(context, target, imageSearchEnabled, 17)
                        composer.i0(action)
                    }
                    val onToggle = action as ClickAction
                    composer.p(false)
                    // The switch label is ImageIndexMode.itemText, which is read before composer.X
                    // is called.
                    SwitchRow.row(itemText, onToggle, null, null, false, null, null, composer, 6, 508)
                } else {
                    composer.R()
                }
                UnitValue.instance
            }
        }
}
