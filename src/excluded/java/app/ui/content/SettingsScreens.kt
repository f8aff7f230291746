/*
 * Renders six settings and detail sections from one ComposableContent: a comment sort bar, an
 * expandable intro, a diagnostics panel, a padded download list, a full-size overlay surface and,
 * for any other caseIndex, an update card. Three constructors fill the same five fields. What
 * primary, secondary, tertiary and state must hold depends on the caseIndex that reads them, and a
 * mismatch throws a ClassCastException in invoke. Callbacks are fetched from the composer and
 * rebuilt only when the composer reports that the watched object changed or holds the j_2.a
 * marker, then passed to child composables.
 */
package app.ui.content

import android.content.Context
import android.text.format.Formatter
import androidx.compose.runtime.H_2
import androidx.compose.runtime.MutableState
import app.activity.DownloadRetry
import app.backup.DiagnosticsUiState
import app.backup.ExportViewModel2
import app.backup.SettingsViewModel
import app.capture.ProcessingState
import app.compose.callbacks.BindAction
import app.compose.callbacks.ClickAction
import app.compose.callbacks.ClickCallback
import app.compose.callbacks.ComposableContent
import app.compose.click.ClickableModifier
import app.compose.draw.ComposeSizes
import app.compose.graphics.ColorUtils
import app.compose.lambda.ComposableLambdaKt
import app.compose.layout.ArrangementPresets
import app.compose.layout.ColumnKt
import app.compose.layout.ColumnLayout
import app.compose.layout.PaddingValues
import app.compose.layout.SizeModifiers
import app.compose.material.AppThemeAccess
import app.compose.material.AppThemeLocals
import app.compose.material.SurfaceChip
import app.compose.material.TextDisplay
import app.compose.material.ThemeColors
import app.compose.modifier.Alignments
import app.compose.modifier.ModifierCompanion
import app.compose.modifier.ModifierComposer
import app.compose.node.ComposeNodeSetters
import app.compose.shape.ShapeFactory
import app.core.RecordMetaUpdate
import app.core.StringResources
import com.dalvalor.indexrecord.data.model.DetailRecord
import com.dalvalor.indexrecord.data.model.DoubanSubjectMetadata
import app.download.ui.DownloadListContent
import app.filter.FilterHolder
import app.settings.bridge.SettingsCallbackAdapter
import app.lambdas.ItemLookupFactory
import app.metadata.ReplySectionPresentation
import app.semantics.SemanticsBlock
import app.settings.DiagnosticsExportAction
import app.settings.ExportDispatcher
import app.settings.ExportItemDetails
import app.settings.ExportScreen
import app.settings.SettingsState
import app.settings.SettingsSuspendAction
import app.settings.ShowOptionPicker
import app.settings.ShowSwitchItem
import app.settings.StatusCard
import app.stats.CommentSortBar
import app.stats.ExpandableIntro
import app.stats.ResourceText
import app.ui.overlay.OverlayCardContent
import app.update.CheckingState
import app.update.LocaleViewModel
import app.update.SkipVersionAction
import app.update.UpdateCheckFrequency
import app.update.UpdateFrequencyLabels
import app.update.UpdateState
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.I5_2

class SettingsScreens : ComposableContent {
    /**
     * Selects the branch in invoke: 0 through 4 each pick a section, and any other value draws the
     * update card through readCard.
     */
    val caseIndex: Int

    /**
     * Read by every section: a CaptureTask in case 0, the expanded flag in case 1, a
     * DiagnosticsUiState in case 2, a ProcessingState in case 3, a nullable SettingsState in case
     * 4 and a nullable UpdateState in the update card.
     */
    val state: MutableState<Any?>
    /**
     * These three are cast per case, for example to ExportViewModel2, DownloadRetry and Context in
     * case 2, or to LocaleViewModel and two MutableStates in the update card.
     */
    val primary: Any?
    val secondary: Any?
    val tertiary: Any?

    constructor(
        state: MutableState<Any?>,
        primary: MutableState<Any?>,
        secondary: FilterHolder,
        tertiary: SettingsViewModel
    ) {
        // Always yields case 4, whose casts match these parameters: primary is a MutableState
        // holding a fallback SettingsState, secondary a FilterHolder, tertiary a
        // SettingsViewModel.
        this.caseIndex = 4
        this.state = state
        this.primary = primary
        this.secondary = secondary
        this.tertiary = tertiary
    }

    /**
     * Puts primary first and three MutableStates after it, which fits cases that cast secondary
     * and tertiary to MutableState, such as case 1, case 3 and the update card.
     */
    constructor(
        primary: Any?,
        state: MutableState<Any?>,
        secondary: MutableState<Any?>,
        tertiary: MutableState<Any?>,
        caseIndex: Int
    ) {
        this.caseIndex = caseIndex
        this.primary = primary
        this.state = state
        this.secondary = secondary
        this.tertiary = tertiary
    }

    /**
     * Same fields in another order: the fourth argument becomes state, and the first three can be
     * any type, such as the List, DetailRecord and ReplySectionPresentation that case 0 casts them
     * to.
     */
    constructor(
        arg1: Any?,
        arg2: Any?,
        arg3: Any?,
        arg4: MutableState<Any?>,
        caseIndex: Int
    ) {
        this.caseIndex = caseIndex
        this.primary = arg1
        this.secondary = arg2
        this.tertiary = arg3
        this.state = arg4
    }

    /**
     * p2 must be the H_2 composer in every branch, and every branch except case 4 also casts p3 to
     * a Number. Only case 3 reads p1, as PaddingValues.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (caseIndex) {
            0 -> {
                val composer = p2 as H_2
                val changed = (p3 as Number).toInt()
                // Mask 17 keeps bits 0 and 4; a result of 16, for example from changed 48, with
                // composer.z() true runs only composer.R() and draws nothing. Cases 0 to 2 and
                // readCard share this test.
                if ((changed and 17) == 16 && composer.z()) {
                    composer.R()
                } else {
                    // The sort bar gets the list's size (0 when empty), the selected CaptureTask,
                    // the record's platform and the presentation's hasMore flag.
                    val size = (primary as List<*>).size
                    val content = state
                    val selected = content.value as CaptureTask
                    val platform = (secondary as DetailRecord).platform
                    val presentation = tertiary as ReplySectionPresentation
                    composer.X(-1799182639)
                    val contentChanged = composer.f(content)
                    var block = composer.L()
                    // Rebuilt when composer.f(content) is true or L() gave the marker.
                    // StateUpdaters case 0 writes the CaptureTask it receives back into this same
                    // state, so a choice in the bar is what this case reads as selected next time.
                    if (contentChanged || block === androidx.compose.runtime.j_2.a) {
                        block = StateUpdaters(0, content)
                        composer.i0(block)
                    }
                    val onSelect = block as ClickCallback
                    composer.p(false)
                    CommentSortBar(size, selected, platform, presentation.hasMore, onSelect, composer, 0)
                }
            }
            1 -> {
                val composer = p2 as H_2
                val changed = (p3 as Number).toInt()
                if ((changed and 17) == 16 && composer.z()) {
                    composer.R()
                } else {
                    val intro = (primary as DoubanSubjectMetadata).intro
                    val expandedState = state
                    val currentValue = expandedState.value as Boolean
                    composer.X(-914237601)
                    val stateChanged = composer.f(expandedState)
                    var toggle = composer.L()
                    val empty = androidx.compose.runtime.j_2.a
                    // The toggle is rebuilt when the expanded state object changes or nothing is
                    // held, and ItemLookupFactory(4, ...) receives that same state.
                    if (stateChanged || toggle === empty) {
                        toggle = ItemLookupFactory(4, expandedState)
                        composer.i0(toggle)
                    }
                    val lambdaBlock = toggle as ClickAction
                    var bind = I5_2.g(-914234839, composer, false)
                    // Built only when I5_2.g returns the marker; unlike the toggle, no change
                    // check is made on secondary or tertiary.
                    if (bind === empty) {
                        bind = IntroAction(1, secondary as MutableState<Any?>, tertiary as MutableState<Any?>)
                        composer.i0(bind)
                    }
                    val bindBlock = bind as BindAction
                    composer.p(false)
                    ExpandableIntro(intro, currentValue, lambdaBlock, bindBlock, composer, 3072)
                }
            }
            2 -> {
                val composer = p2 as H_2
                val changed = (p3 as Number).toInt()
                if ((changed and 17) == 16 && composer.z()) {
                    composer.R()
                } else {
                    // Diagnostics panel, top to bottom: title, status card or loading text,
                    // header, entries surface or empty text, enable switch, export and clear items
                    // and, when a snapshot exists, the journal size. Gaps use 8, 12 and 16, with
                    // 24 at the end.
                    val modifier = ModifierCompanion.INSTANCE
                    val small = 8f
                    ColumnKt.spacer(composer, SizeModifiers.height(modifier, small))
                    val title = StringResources.string(2131624127, composer)
                    val titleStyle = AppThemeAccess.typography(composer).bodySmall
                    val titleColor = AppThemeAccess.colors(composer).onSurfaceVariant
                    val medium = 12f
                    TextDisplay.text(
                        title, ColumnKt.symmetricPaddingWithDefaults(modifier, medium, 0f, 2), titleColor,
                        0L, null, 0L, null, 0L, 0, false, 0, 0, titleStyle, composer, 48, 0, 131064
                    )
                    ColumnKt.spacer(composer, SizeModifiers.height(modifier, medium))
                    val uiState = state
                    val profileRef = (uiState.value as DiagnosticsUiState).snapshot
                    // Each branch opens its own X key and closes it with one p(false), so the
                    // calls stay matched whichever branch runs.
                    if (profileRef == null) {
                        composer.X(225238811)
                        val loadingText = StringResources.string(2131624073, composer)
                        val loadingStyle = AppThemeAccess.typography(composer).bodyMedium
                        val loadingColor = AppThemeAccess.colors(composer).onSurfaceVariant
                        TextDisplay.text(
                            loadingText, ColumnKt.symmetricPadding(modifier, medium, small), loadingColor,
                            0L, null, 0L, null, 0L, 0, false, 0, 0, loadingStyle, composer, 48, 0, 131064
                        )
                        composer.p(false)
                    } else {
                        composer.X(225557832)
                        StatusCard(profileRef, composer, 0)
                        composer.p(false)
                    }
                    val large = 16f
                    ColumnKt.spacer(composer, SizeModifiers.height(modifier, large))
                    ExportScreen(StringResources.string(2131624132, composer), composer, 0)
                    // A null snapshot and an empty entries list both fall to the empty text, so
                    // with no snapshot the loading text and the empty text appear together.
                    if (profileRef != null && !profileRef.entries.isEmpty()) {
                        composer.X(226161309)
                        // A full-width surface with 12-unit rounded corners and the surface
                        // variant color at half alpha; ProfileContent draws its content from the
                        // same snapshot and uiState.
                        SurfaceChip.surface(
                            SizeModifiers.fillMaxWidth(modifier, 1.0f),
                            ShapeFactory.rounded(medium),
                            ColorUtils.withAlpha(0.5f, AppThemeAccess.colors(composer).surfaceVariant),
                            0L, 0f, 0f, null,
                            ComposableLambdaKt.rememberLambda(244047353, ProfileContent(profileRef, 8, uiState), composer),
                            composer, 12582918, 120
                        )
                        composer.p(false)
                    } else {
                        composer.X(225808405)
                        val emptyText = StringResources.string(2131624131, composer)
                        val emptyStyle = AppThemeAccess.typography(composer).bodyMedium
                        val emptyColor = AppThemeAccess.colors(composer).onSurfaceVariant
                        TextDisplay.text(
                            emptyText, ColumnKt.symmetricPadding(modifier, medium, small), emptyColor,
                            0L, null, 0L, null, 0L, 0, false, 0, 0, emptyStyle, composer, 48, 0, 131064
                        )
                        composer.p(false)
                    }
                    ColumnKt.spacer(composer, SizeModifiers.height(modifier, large))
                    val titleText = StringResources.string(2131624120, composer)
                    val descText = StringResources.string(2131624119, composer)
                    // Read from the whole DiagnosticsUiState again, since enabled and journalBytes
                    // are not on the snapshot held in profileRef.
                    val enabledChecked = (uiState.value as DiagnosticsUiState).enabled
                    composer.X(-1101043848)
                    val viewModel = primary as ExportViewModel2
                    val viewModelChanged = composer.h(viewModel)
                    var enabledAction = composer.L()
                    val empty = androidx.compose.runtime.j_2.a
                    // Rebuilt when composer.h(viewModel) is true or nothing is held; the adapter
                    // is bound to ExportViewModel2.setEnabled, which takes a Boolean.
                    if (viewModelChanged || enabledAction === empty) {
                        enabledAction = SettingsCallbackAdapter(
                            1, viewModel, ExportViewModel2::class.java,
                            "setEnabled", "setEnabled(Z)V", 0, 12
                        )
                        composer.i0(enabledAction)
                    }
                    composer.p(false)
                    ShowSwitchItem(titleText, enabledChecked, enabledAction as ClickCallback, null, descText, composer, 0, 8)
                    val exportBackupTitle = StringResources.string(2131624123, composer)
                    val exportBackupDesc = StringResources.string(2131624121, composer)
                    composer.X(-1101036475)
                    val launcher = secondary as DownloadRetry
                    val launcherChanged = composer.h(launcher)
                    var backupState = composer.L()
                    // The export action wraps the DownloadRetry launcher and is rebuilt when the
                    // launcher changes. The clear action below follows the same rule for the view
                    // model and is bound to clearJournal.
                    if (launcherChanged || backupState === empty) {
                        backupState = DiagnosticsExportAction(launcher, 1)
                        composer.i0(backupState)
                    }
                    val backupAction = backupState as ClickAction
                    composer.p(false)
                    ExportItemDetails(exportBackupTitle, exportBackupDesc, backupAction, composer, 0)
                    val clearTitle = StringResources.string(2131624118, composer)
                    val clearDesc = StringResources.string(2131624117, composer)
                    composer.X(-1101027814)
                    val viewModelChangedAgain = composer.h(viewModel)
                    var clearState = composer.L()
                    if (viewModelChangedAgain || clearState === empty) {
                        clearState = ExportDispatcher(
                            0, viewModel, ExportViewModel2::class.java,
                            "clearJournal", "clearJournal()V", 0, 1
                        )
                        composer.i0(clearState)
                    }
                    composer.p(false)
                    ExportItemDetails(clearTitle, clearDesc, clearState as ClickAction, composer, 0)
                    // Opened whether or not a snapshot exists and closed by the p(false) after the
                    // block, so the pair stays matched when the size line is skipped.
                    composer.X(-1101025959)
                    if (profileRef != null) {
                        ColumnKt.spacer(composer, SizeModifiers.height(modifier, small))
                        val args = arrayOfNulls<Any>(1)
                        val bytes = (uiState.value as DiagnosticsUiState).journalBytes
                        // tertiary must be a Context here; formatShortFileSize turns the byte
                        // count into a short, human-readable size that fills the label's single
                        // argument.
                        args[0] = Formatter.formatShortFileSize(tertiary as Context, bytes)
                        val sizeLabel = StringResources.stringWithArgs(2131624128, args, composer)
                        val sizeStyle = AppThemeAccess.typography(composer).bodySmall
                        val sizeColor = AppThemeAccess.colors(composer).onSurfaceVariant
                        TextDisplay.text(
                            sizeLabel, ColumnKt.symmetricPaddingWithDefaults(modifier, medium, 0f, 2), sizeColor,
                            0L, null, 0L, null, 0L, 0, false, 0, 0, sizeStyle, composer, 48, 0, 131064
                        )
                    }
                    composer.p(false)
                    ColumnKt.spacer(composer, SizeModifiers.height(modifier, 24f))
                }
            }
            3 -> {
                val paddingValues = p1 as PaddingValues
                val composer = p2 as H_2
                val changedBits = (p3 as Number).toInt()
                // Mask 6 covers bits 1 and 2. When both are clear, the padding is checked through
                // composer.f, and 4 is OR-ed in if it returns true, otherwise 2. For example,
                // changedBits 16 with f false gives 18.
                val changedFlags = if ((changedBits and 6) == 0) {
                    changedBits or if (composer.f(paddingValues)) 4 else 2
                } else changedBits
                // Mask 19 keeps bits 0, 1 and 4, so only a result of 18 can skip. From the example
                // above, 18 with composer.z() true skips; f true gives 20, and that always draws.
                if ((changedFlags and 19) == 18 && composer.z()) {
                    composer.R()
                } else {
                    val files = state.value as ProcessingState
                    composer.X(-1659802369)
                    val viewModel = primary as SettingsViewModel
                    val viewModelChanged = composer.h(viewModel)
                    var block = composer.L()
                    // The refresh callback is a SettingsSuspendAction over the view model, rebuilt
                    // when composer.h(viewModel) is true or nothing is held.
                    if (viewModelChanged || block === androidx.compose.runtime.j_2.a) {
                        block = SettingsSuspendAction(viewModel, null)
                        composer.i0(block)
                    }
                    val refreshAction = block as ClickCallback
                    composer.p(false)
                    val paddedModifier = ColumnKt.padding(ModifierCompanion.INSTANCE, paddingValues)
                    val tertiaryState = tertiary as MutableState<Any?>
                    val secondaryState = secondary as MutableState<Any?>
                    RecordMetaUpdate.render(
                        0L, files, refreshAction, paddedModifier,
                        false, false, null, false, false, null, null,
                        ComposableLambdaKt.rememberLambda(
                            133405983,
                            DownloadListContent(1, secondaryState, tertiaryState),
                            composer
                        ),
                        composer, 221190, 384, 4032
                    )
                }
            }
            4 -> {
                // This case never reads p3 and has no skip test. A SettingsState in state wins;
                // when it is null, the value in primary's MutableState is used, and when both are
                // null nothing is drawn.
                val composer = p2 as H_2
                val cachedState = state
                val cached = cachedState.value as SettingsState?
                val settingsState = cached ?: (primary as MutableState<Any?>).value as SettingsState?
                if (settingsState != null) {
                    val fillModifier = SizeModifiers.fillMaxSize
                    val background = (composer.j(AppThemeLocals.theme) as ThemeColors).colorScheme.background
                    val viewModel = tertiary as SettingsViewModel
                    val filterHolder = secondary as FilterHolder
                    // Fills the whole size with the theme background. OverlayCardContent gets the
                    // state object itself along with the resolved settings, filter holder and view
                    // model.
                    SurfaceChip.surface(
                        fillModifier,
                        null,
                        background,
                        0L, 0f, 8f, null,
                        ComposableLambdaKt.rememberLambda(
                            -409307820,
                            OverlayCardContent(cachedState, filterHolder, settingsState, viewModel, 4),
                            composer
                        ),
                        composer, 12779526, 90
                    )
                }
            }
            else -> {
                // Every caseIndex outside 0 to 4, negative ones included, draws the update card.
                readCard(p2 as H_2, (p3 as Number).toInt())
            }
        }
        return Unit
    }

    /**
     * Builds a clickable rounded column holding a version title and a status line, followed by an
     * update frequency picker and a proxy switch. primary must be a LocaleViewModel, secondary and
     * tertiary MutableStates holding an UpdateCheckFrequency and a Boolean, and state a nullable
     * UpdateState.
     */
    private fun readCard(composer: H_2, changed: Int) {
        if ((changed and 17) == 16 && composer.z()) {
            composer.R()
            // Returning here skips everything below, including the hand-built column.
            return
        }
        val modifier = ModifierCompanion.INSTANCE
        val fillWidth = SizeModifiers.fillMaxWidth(modifier, 1.0f)
        val corner = 12f
        val clipped = ComposeSizes.clip(fillWidth, ShapeFactory.rounded(corner))
        val clickableSemanticsNode = SemanticsBlock(0)
        composer.X(-1857091390)
        val viewModel = primary as LocaleViewModel
        val viewModelChanged = composer.h(viewModel)
        var clickState = composer.L()
        val empty = androidx.compose.runtime.j_2.a
        // Clicking the card runs SkipVersionAction(viewModel, 1), rebuilt when
        // composer.h(viewModel) is true or nothing is held.
        if (viewModelChanged || clickState === empty) {
            clickState = SkipVersionAction(viewModel, 1)
            composer.i0(clickState)
        }
        val clickBlock = clickState as ClickAction
        composer.p(false)
        // The clickable wraps the clipped full-width modifier, and the padding of 12 and 16 wraps
        // the clickable.
        val cardModifier = ColumnKt.symmetricPadding(
            ClickableModifier.clickable(clipped, false, null, clickableSemanticsNode, clickBlock, 11),
            corner, 16f
        )

        // column node emitted by hand
        val alignmentBlock = ColumnLayout.measurePolicy(ArrangementPresets.top, Alignments.start, composer, 0)
        // The key hash, the local map and the materialized card modifier are all taken before b0()
        // and then applied through the ComposeNodeSetters below.
        val keyHash = composer.T.hashCode()
        val localMap = composer.l()
        val materialized = ModifierComposer.materialize(composer, cardModifier)
        val createNode = ComposeNodeSetters.create
        composer.b0()
        // createNode goes to composer.k only when composer.S is true; otherwise composer.l0() is
        // called, and in both cases the setters below then run in this order.
        if (composer.S) {
            composer.k(createNode)
        } else {
            composer.l0()
        }
        androidx.compose.runtime.p_2.G(composer, ComposeNodeSetters.setMeasurePolicy, alignmentBlock)
        androidx.compose.runtime.p_2.G(composer, ComposeNodeSetters.setLocalMap, localMap)
        androidx.compose.runtime.p_2.G(composer, ComposeNodeSetters.setKeyHash, keyHash)
        // updateNode goes through p_2.C with no value, between the key hash and the modifier.
        androidx.compose.runtime.p_2.C(composer, ComposeNodeSetters.updateNode)
        androidx.compose.runtime.p_2.G(composer, ComposeNodeSetters.setModifier, materialized)

        val versionTitle = StringResources.string(2131624351, composer)
        val themeLocal = AppThemeLocals.theme
        TextDisplay.text(
            versionTitle, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
            (composer.j(themeLocal) as ThemeColors).typography.bodyLarge, composer, 0, 0, 131070
        )
        val versionLabel: String
        // A null state is not an CheckingState, so it takes the else branch and gets the formatted
        // label.
        if ((state.value as UpdateState?) is CheckingState) {
            // This branch passes its own group key into stringInGroup, while the else branch opens
            // X(2111496344) itself and closes it with p(false).
            versionLabel = ResourceText.stringInGroup(composer, 2111401236, 2131624353, composer, false)
        } else {
            composer.X(2111496344)
            versionLabel = StringResources.stringWithArgs(2131624352, arrayOf<Any?>("0.11.0"), composer)
            composer.p(false)
        }
        val statusStyle = (composer.j(themeLocal) as ThemeColors).typography.bodyMedium
        val statusColor = (composer.j(themeLocal) as ThemeColors).colorScheme.onSurfaceVariant
        TextDisplay.text(
            versionLabel, ColumnKt.edgePaddingWithDefaults(modifier, 0f, 4f, 0f, 0f, 13), statusColor,
            0L, null, 0L, null, 0L, 0, false, 0, 0, statusStyle, composer, 48, 0, 131064
        )
        // Comes after both texts, so only the title and status line fall between b0() and this
        // call; the picker and switch follow it.
        composer.p(true)

        val updateLabel = StringResources.string(2131624349, composer)
        // The picker gets every UpdateCheckFrequency entry, with labels from
        // UpdateFrequencyLabels, and the value held in secondary as the current one.
        val frequency = (secondary as MutableState<Any?>).value as UpdateCheckFrequency
        val frequencies = UpdateCheckFrequency.entries
        val frequencyLabels = UpdateFrequencyLabels.INSTANCE
        composer.X(-1857043720)
        val frequencyChanged = composer.h(viewModel)
        var freqCallback = composer.L()
        // The picker and switch callbacks use the same composer.h(viewModel) check as the click
        // action. They are bound to setUpdateCheckFrequency and to the proxy setter.
        if (frequencyChanged || freqCallback === empty) {
            freqCallback = SettingsCallbackAdapter(
                1, viewModel,
                LocaleViewModel::class.java,
                "setUpdateCheckFrequency",
                "setUpdateCheckFrequency(Lcom/example/indexrecord/update/UpdateCheckFrequency;)V",
                0, 27
            )
            composer.i0(freqCallback)
        }
        composer.p(false)
        ShowOptionPicker(
            updateLabel, frequency, frequencies,
            frequencyLabels, freqCallback as ClickCallback, false, null, null, composer, 0, 224
        )
        val githubProxyTitle = StringResources.string(2131624417, composer)
        // tertiary must hold a Boolean; a null value makes this cast throw.
        val githubProxySwitch = (tertiary as MutableState<Any?>).value as Boolean
        composer.X(-1857036942)
        val proxyChanged = composer.h(viewModel)
        var proxyCallback = composer.L()
        if (proxyChanged || proxyCallback === empty) {
            proxyCallback = SettingsCallbackAdapter(
                1, viewModel,
                LocaleViewModel::class.java,
                "setUseGithubProxy", "setUseGithubProxy(Z)V", 0, 28
            )
            composer.i0(proxyCallback)
        }
        composer.p(false)
        ShowSwitchItem(
            githubProxyTitle, githubProxySwitch, proxyCallback as ClickCallback,
            null, null, composer, 0, 24
        )
    }
}
