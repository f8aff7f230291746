/*
 * Renders one of sixteen UI bodies, or a fallback delegate, chosen by an integer kind fixed at
 * construction. Each body uses a single captured value whose type depends on that kind. Each
 * composable branch casts the first argument to the composer and the second to a mask. It then
 * runs the same skip test, and otherwise emits text, layout nodes or nested remembered lambdas.
 * Kind 6 builds a license list and reuses kind 5 of this class for each license chip. Kind 14 is
 * the only branch that does not use a composer: it turns a focus move into a view sound effect.
 */
package app.detail

import app.compose.list.NavIconContent
import app.settings.StatLine
import app.settings.OpenSourceLibrary
import app.settings.Licenses
import app.settings.LicenseComposables
import app.settings.ExportScreenKt
import app.backup.HomeFilter
import app.backup.ResultMessage
import app.backup.SettingsViewModel
import app.backup.ItemDetailRow
import app.backup.ArchiveResultRow
import app.backup.SummaryRow
import app.backup.ExportResultRow
import app.update.LocaleViewModel
import app.settings2.AppLanguage
import app.palette.CardColors
import app.capture.ItemDetail
import app.capture.ExportResult
import app.capture.OptionalItem
import app.export.ArchiveExportResult
import app.export.ExportSummary
import app.diagnostics.FunnelCounts
import app.observe.LabeledItem
import app.source.SourceLabels
import app.compose.material.TextDisplay
import app.compose.material.ThemeValues
import app.compose.material.AppThemeLocals
import app.compose.material.AppThemeAccess
import app.compose.material.SurfaceChip
import app.compose.material.IconCompat
import app.compose.material.ScaffoldCompat
import app.compose.lambda.LambdaMemo
import app.compose.lambda.ComposableBlock
import app.stats.HomeDetailScreen
import app.stats.StorageScreenKt
import app.stats.RecordComposables
import app.stats.MathUtils
import app.core.ViewModelResolver
import app.core.StringResources
import app.core.ListIcons
import app.layout.ColumnLayout
import app.layout.RowLayout
import app.layout.WeightedRowScope
import app.layout.SizeModifiers
import app.layout.LayoutModifiers
import app.layout.ArrangementPresets
import app.ui.ModifierCompanion
import app.ui.Alignments
import app.ui.ModifierComposer
import app.node.NodeSetters
import app.text.FontWeights
import app.foundation.FoundationModifiers
import app.shape.RoundedShapes
import app.graphics.ColorAlpha
import app.draw.ClipModifiers
import app.actions.ClickLambda
import app.filter.DetailContentLambda
import app.function.BindAction
import app.function.ClickCallback
import app.function.ClickAction
import app.focus.FocusDirectionInput
import app.focus.FocusDirectionMapper
import app.platform.FocusSoundApi31
import app.platform.OwnerView
import app.viewmodel.ViewModelStoreLocal
import app.viewmodel.extras.DefaultExtras
import app.activity.BackDispatcherLocal
import app.activity.ResultRegistryLocal
import androidx.compose.runtime.H_2
import androidx.compose.runtime.L0_2
import androidx.compose.runtime.n0_2
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import android.view.SoundEffectConstants
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import com.dalvalor.indexrecord.MainActivity
import java.util.Locale

/**
 * Bodies of several composable lambdas, selected by [kind].
 * Composable bodies skip their work when the composer reports no changed input.
 */
class ComposeLambda(@JvmField val kind: Int, @JvmField val captured: Any?) : BindAction {
  /**
   * The arguments have no fixed types. For every kind except 14, p1 must be an H_2 and p2 a
   * Number, while kind 14 expects a FocusDirectionInput and a Boolean. A mismatched pairing fails
   * with ClassCastException at the first cast.
   */
  override fun invoke(p1: Any?, p2: Any?): Any? {
    // Kind values outside 0..15, including negatives, fall to the else branch, so captured must
    // then be a ComposableBlock.
    when (kind) {
      0 -> {
        val composer = p1 as H_2
        // Only the low two bits of the mask are tested. Rendering is bypassed through R() only
        // when those bits equal 2 and composer.z() returns true. For example, mask 6 (binary 110)
        // gives 2 and may skip, while mask 7 gives 3 and always renders. Every composable branch
        // below repeats this test.
        if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
          composer.R()
        } else {
          // captured must be a LabeledItem; only its label is passed, and every other text
          // parameter keeps the values given here.
          TextDisplay.text((captured as LabeledItem).label, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
        }
      }
      1 -> {
        val composer = p1 as H_2
        if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
          composer.R()
        } else {
          // The count is read from the captured list each time this branch renders, so a list of 3
          // elements shows 全部 (3); the count is not stored anywhere.
          TextDisplay.text("全部 (${(captured as List<*>).size})", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
        }
      }
      2 -> {
        val composer = p1 as H_2
        if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
          composer.R()
        } else {
          // The host label comes from two constant strings, not from captured; the captured
          // CardColors only supplies the label color.
          val hostKey = SourceLabels.sourceHostFrom("zhihu", "answer")
          val style = (composer.j(AppThemeLocals.localTheme) as ThemeValues).typography.labelSmall
          val padded = LayoutModifiers.paddingSymmetric(ModifierCompanion.instance, 6f, 2)
          val colors = captured as CardColors
          val weight = FontWeights.labelWeight
          TextDisplay.text(hostKey, padded, colors.labelColor, 0L, weight, 0L, null, 0L, 0, false, 0, 0, style, composer, 1572912, 0, 131000)
        }
      }
      3 -> {
        val composer = p1 as H_2
        if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
          composer.R()
        } else {
          val filter = captured as HomeFilter
          val start = filter.start
          val platforms = filter.platforms
          val types = filter.types
          // hasFilters is false only when both range ends are null and both lists are empty. A
          // null start and end with one selected type still gives true.
          val hasFilters = !(start == null && filter.end == null && platforms.isEmpty() && types.isEmpty())
          // Both slots receive a NavIconContent built from the same flag, differing only in mode 0
          // or 1. Each is passed through LambdaMemo.remember under its own key constant.
          ScaffoldCompat.layout(
              LambdaMemo.remember(-503382776, NavIconContent(hasFilters, 0), composer),
              null,
              LambdaMemo.remember(-772548154, NavIconContent(hasFilters, 1), composer),
              composer,
              390)
        }
      }
      4 -> {
        val composer = p1 as H_2
        if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
          composer.R()
        } else {
          // The integer from the captured L0_2 picks the screen: 0, 1 and 2 map to the home
          // detail, storage and record screens. Any other value, including negatives, shows the
          // export screen.
          when ((captured as L0_2).f()) {
            0 -> {
              // Each screen call sits between an X call with its own key constant and a p(false).
              // A new branch needs a fresh key and must keep both calls paired.
              composer.X(-1516411153)
              HomeDetailScreen.content(null, composer, 0)
              composer.p(false)
            }
            1 -> {
              composer.X(-1516409935)
              StorageScreenKt.storageScreen(null, composer, 0)
              composer.p(false)
            }
            2 -> {
              composer.X(-1516408656)
              RecordComposables.recordScreen(null, composer, 0)
              composer.p(false)
            }
            else -> {
              composer.X(-1516407309)
              ExportScreenKt.exportScreen(null, composer, 0)
              composer.p(false)
            }
          }
        }
      }
      5 -> {
        val composer = p1 as H_2
        if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
          composer.R()
        } else {
          // Kind 6 uses this as the chip beside each library name. Only the library's license text
          // is shown, in labelSmall on the onSecondaryContainer color.
          val text = (captured as OpenSourceLibrary).license
          val theme = AppThemeLocals.localTheme
          val style = (composer.j(theme) as ThemeValues).typography.labelSmall
          val color = (composer.j(theme) as ThemeValues).colors.onSecondaryContainer
          TextDisplay.text(text, LayoutModifiers.paddingSymmetric(ModifierCompanion.instance, 6f, 2), color, 0L, null, 0L, null, 0L, 0, false, 1, 0, style, composer, 48, 27648, 106488)
        }
      }
      6 -> {
        val composer = p1 as H_2
        if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
          composer.R()
        } else {
          val modifier = ModifierCompanion.instance
          // The outer column fills the width, scrolls vertically and puts 12 between children; the
          // same 12 later sizes the trailing icon of each entry.
          val scrollModifier = FoundationModifiers.verticalScroll(SizeModifiers.fillWidth(modifier, 1.0f), FoundationModifiers.rememberScroll(composer), true)
          val largeGap = 12f
          val spacing = ArrangementPresets.spacedBy(largeGap)
          val start = Alignments.startHorizontal
          val columnPolicy = ColumnLayout.measurePolicy(spacing, start, composer, 6)
          // Every node here is emitted in a fixed order. First it gathers the measure policy, a
          // hash of composer.T, the result of l() and the materialized modifier. Then it calls b0,
          // then k or l0, then the five setters. The nested nodes below repeat this order, and
          // each b0 is matched by a later p(true).
          val hashCode = java.lang.Long.hashCode(composer.T)
          val composition = composer.l()
          val materialized = ModifierComposer.materialize(composer, scrollModifier)
          val constructor = NodeSetters.constructor
          composer.b0()
          // composer.S chooses between k with the node constructor and l0; both paths continue
          // with the same setter calls.
          if (composer.S) {
            composer.k(constructor)
          } else {
            composer.l0()
          }
          androidx.compose.runtime.p_2.G(composer, NodeSetters.setMeasurePolicy, columnPolicy)
          androidx.compose.runtime.p_2.G(composer, NodeSetters.setLocals, composition)
          androidx.compose.runtime.p_2.G(composer, NodeSetters.setKeyHash, hashCode)
          // The key hash is passed to G before C is called with applyKeyHash, and the modifier is
          // set only after both.
          androidx.compose.runtime.p_2.C(composer, NodeSetters.applyKeyHash)
          androidx.compose.runtime.p_2.G(composer, NodeSetters.setModifier, materialized)
          val shape = RoundedShapes.rounded(10f)
          val theme = AppThemeLocals.localTheme
          // The header is a full-width surface with corner radius 10 on primaryContainer at alpha
          // 0.35, and its content is LicenseComposables.header.
          val background = ColorAlpha.withAlpha(0.35f, (composer.j(theme) as ThemeValues).colors.primaryContainer)
          SurfaceChip.surface(SizeModifiers.fillWidth(modifier, 1.0f), shape, background, 0L, 0.0f, 0.0f, null, LicenseComposables.header, composer, 12582918, 120)
          val title = StringResources.string(2131623976, composer)
          val titleStyle = (composer.j(theme) as ThemeValues).typography.titleSmall
          val titleWeight = FontWeights.titleWeight
          val titleColor = (composer.j(theme) as ThemeValues).colors.primary
          val smallGap = 4f
          // The title uses smallGap, which is 4, as the second of its four padding values, with
          // titleSmall in the primary color.
          TextDisplay.text(title, LayoutModifiers.paddingEdges(modifier, 0.0f, smallGap, 0.0f, 0.0f, 13), titleColor, 0L, titleWeight, 0L, null, 0L, 0, false, 0, 0, titleStyle, composer, 1572912, 0, 131000)
          // The library loop is wrapped in its own group with a fixed key; the p(false) right
          // after the loop is its partner.
          composer.X(930080522)
          // An empty Licenses.all renders only the header and title. Each entry produces one
          // clickable block followed by a divider.
          for (library in Licenses.all as List<OpenSourceLibrary>) {
            val fullWidth = SizeModifiers.fillWidth(modifier, 1.0f)
            val mediumGap = 8f
            // Each entry is a full-width column clipped to corner radius 8, made clickable, then
            // padded with smallGap through paddingSymmetric.
            val clipped = ClipModifiers.clip(fullWidth, RoundedShapes.rounded(mediumGap))
            composer.X(-305051095)
            val onOpen = captured as ClickCallback
            // The click action is cached per entry. A new ClickLambda carrying the captured
            // callback, the tag 9 and this library is built and handed to i0 only when f returns
            // true for the callback or the library, or when L() returns j_2.a. Otherwise the
            // stored action is reused.
            val changed = composer.f(onOpen) or composer.f(library)
            var remembered = composer.L()
            if (changed || remembered === androidx.compose.runtime.j_2.a) {
              remembered = ClickLambda(onOpen, 9, library)
              composer.i0(remembered)
            }
            // The cast relies on the slot holding the ClickLambda stored above; this cached block
            // has its own X and p(false) pair.
            val onClick = remembered as ClickAction
            composer.p(false)
            val itemModifier = LayoutModifiers.paddingSymmetric(FoundationModifiers.clickable(clipped, false, null, null, onClick, 15), smallGap, 6)
            val itemPolicy = ColumnLayout.measurePolicy(ArrangementPresets.top, start, composer, 0)
            val itemHash = java.lang.Long.hashCode(composer.T)
            val itemComposition = composer.l()
            val itemMaterialized = ModifierComposer.materialize(composer, itemModifier)
            val itemConstructor = NodeSetters.constructor
            composer.b0()
            if (composer.S) {
              composer.k(itemConstructor)
            } else {
              composer.l0()
            }
            val setPolicy = NodeSetters.setMeasurePolicy
            androidx.compose.runtime.p_2.G(composer, setPolicy, itemPolicy)
            val setLocals = NodeSetters.setLocals
            androidx.compose.runtime.p_2.G(composer, setLocals, itemComposition)
            val setHash = NodeSetters.setKeyHash
            androidx.compose.runtime.p_2.G(composer, setHash, itemHash)
            val applyHash = NodeSetters.applyKeyHash
            androidx.compose.runtime.p_2.C(composer, applyHash)
            val setModifier = NodeSetters.setModifier
            androidx.compose.runtime.p_2.G(composer, setModifier, itemMaterialized)
            val headerModifier = SizeModifiers.fillWidth(modifier, 1.0f)
            val centerVertical = Alignments.centerVertical
            // The name row spreads its two children with spaceBetween and centers them vertically.
            val headerPolicy = RowLayout.measurePolicy(ArrangementPresets.spaceBetween, centerVertical, composer, 54)
            val headerHash = java.lang.Long.hashCode(composer.T)
            val headerComposition = composer.l()
            val headerMaterialized = ModifierComposer.materialize(composer, headerModifier)
            composer.b0()
            if (composer.S) {
              composer.k(itemConstructor)
            } else {
              composer.l0()
            }
            androidx.compose.runtime.p_2.G(composer, setPolicy, headerPolicy)
            androidx.compose.runtime.p_2.G(composer, setLocals, headerComposition)
            androidx.compose.runtime.p_2.G(composer, setHash, headerHash)
            androidx.compose.runtime.p_2.C(composer, applyHash)
            androidx.compose.runtime.p_2.G(composer, setModifier, headerMaterialized)
            val rowScope = WeightedRowScope.instance
            val name = library.name
            val nameStyle = AppThemeAccess.typography(composer).bodyMedium
            val nameWeight = FontWeights.nameWeight
            val nameColor = AppThemeAccess.colors(composer).onSurface
            // The name gets weight 1 with false as the last argument and 8 as the third of four
            // padding values, keeping it apart from the chip.
            TextDisplay.text(name, LayoutModifiers.paddingEdges(rowScope.weight(modifier, 1.0f, false), 0.0f, 0.0f, mediumGap, 0.0f, 11), nameColor, 0L, nameWeight, 0L, null, 0L, 0, false, 0, 0, nameStyle, composer, 1572864, 0, 131000)
            // The license chip renders kind 5 of this class with the library as captured,
            // remembered under one key. It has corner radius 4 and a secondaryContainer
            // background.
            SurfaceChip.surface(null, RoundedShapes.rounded(smallGap), AppThemeAccess.colors(composer).secondaryContainer, 0L, 0.0f, 0.0f, null,
                LambdaMemo.remember(1733326768, ComposeLambda(5, library), composer), composer, 12582912, 121)
            // This p(true) pairs with the name row's b0, so the description that follows is a
            // sibling of that row inside the entry column.
            composer.p(true)
            val descriptionStyle = AppThemeAccess.typography(composer).bodySmall
            val descriptionColor = AppThemeAccess.colors(composer).onSurfaceVariant
            val tinyGap = 2f
            val descriptionModifier = LayoutModifiers.paddingEdges(modifier, 0.0f, tinyGap, 0.0f, 0.0f, 13)
            // The description uses bodySmall in onSurfaceVariant, with 2 as the second padding
            // value.
            TextDisplay.text(library.description, descriptionModifier, descriptionColor, 0L, null, 0L, null, 0L, 0, false, 0, 0, descriptionStyle, composer, 48, 0, 131064)
            val linkModifier = LayoutModifiers.paddingEdges(modifier, 0.0f, tinyGap, 0.0f, 0.0f, 13)
            // The link row starts its children at the start edge and centers them vertically. It
            // holds the url with weight 1 and true as the last argument, then a 4-wide spacer and
            // a 12-sized trailing icon in the primary color.
            val linkPolicy = RowLayout.measurePolicy(ArrangementPresets.start, centerVertical, composer, 48)
            val linkHash = java.lang.Long.hashCode(composer.T)
            val linkComposition = composer.l()
            val linkMaterialized = ModifierComposer.materialize(composer, linkModifier)
            composer.b0()
            if (composer.S) {
              composer.k(itemConstructor)
            } else {
              composer.l0()
            }
            androidx.compose.runtime.p_2.G(composer, setPolicy, linkPolicy)
            androidx.compose.runtime.p_2.G(composer, setLocals, linkComposition)
            androidx.compose.runtime.p_2.G(composer, setHash, linkHash)
            androidx.compose.runtime.p_2.C(composer, applyHash)
            androidx.compose.runtime.p_2.G(composer, setModifier, linkMaterialized)
            val linkStyle = AppThemeAccess.typography(composer).labelSmall
            val linkColor = AppThemeAccess.colors(composer).primary
            val linkWeighted = rowScope.weight(modifier, 1.0f, true)
            TextDisplay.text(library.url, linkWeighted, linkColor, 0L, null, 0L, null, 0L, 2, false, 1, 0, linkStyle, composer, 0, 24960, 110584)
            LayoutModifiers.spacer(composer, SizeModifiers.width(modifier, smallGap))
            val icon = ListIcons.trailing()
            val iconColor = AppThemeAccess.colors(composer).primary
            IconCompat.icon(icon, null, SizeModifiers.size(modifier, largeGap), iconColor, composer, 432, 0)
            // These two p(true) calls pair first with the link row's b0 and then with the entry
            // column's b0, so the divider below comes after both.
            composer.p(true)
            composer.p(true)
            // A divider in outlineVariant at alpha 0.3 follows every entry, the last one included.
            AppThemeAccess.divider(LayoutModifiers.paddingEdges(modifier, 0.0f, smallGap, 0.0f, 0.0f, 13), 0.0f,
                ColorAlpha.withAlpha(0.3f, AppThemeAccess.colors(composer).outlineVariant), composer, 6, 2)
          }
          // p(false) pairs with the group around the loop, then p(true) pairs with the outer
          // column's b0.
          composer.p(false)
          composer.p(true)
        }
      }
      7 -> {
        val composer = p1 as H_2
        if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
          composer.R()
        } else {
          // Three positional arguments come from the row's ItemDetail, in the order name, count,
          // date, which must line up with the resource's placeholders.
          val args = arrayOfNulls<Any>(3)
          val row = captured as ItemDetailRow
          args[0] = row.detail.name
          val detail: ItemDetail = row.detail
          args[1] = detail.count
          args[2] = detail.date
          TextDisplay.text(StringResources.formatted(2131624057, args, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
        }
      }
      8 -> {
        val composer = p1 as H_2
        if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
          composer.R()
        } else {
          // The argument order here is count, path, size, unlike the name, count, date order used
          // by kinds 7, 9 and 10.
          val args = arrayOfNulls<Any>(3)
          val row = captured as ArchiveResultRow
          args[0] = row.result.count
          val result: ArchiveExportResult = row.result
          args[1] = result.path
          args[2] = result.size
          TextDisplay.text(StringResources.formatted(2131624050, args, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
        }
      }
      9 -> {
        val composer = p1 as H_2
        if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
          composer.R()
        } else {
          // The arguments come from the row's ExportSummary, in the order name, count, date.
          val args = arrayOfNulls<Any>(3)
          val row = captured as SummaryRow
          args[0] = row.info.name
          val info: ExportSummary = row.info
          args[1] = info.count
          args[2] = info.date
          TextDisplay.text(StringResources.formatted(2131624044, args, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
        }
      }
      10 -> {
        val composer = p1 as H_2
        if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
          composer.R()
        } else {
          // The arguments come from the row's ExportResult, in the order name, count, date.
          val args = arrayOfNulls<Any>(3)
          val row = captured as ExportResultRow
          args[0] = row.result.name
          val result: ExportResult = row.result
          args[1] = result.count
          args[2] = result.date
          TextDisplay.text(StringResources.formatted(2131624034, args, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
        }
      }
      11 -> {
        val composer = p1 as H_2
        if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
          composer.R()
        } else {
          // A null item selects the plain string; otherwise name and date fill a formatted one.
          // Each branch has its own X key and p(false), and the chosen text renders in bodyMedium.
          val item = captured as OptionalItem?
          val text: String
          if (item != null) {
            composer.X(1291274198)
            text = StringResources.formatted(2131624030, arrayOf<Any?>(item.name, item.date), composer)
            composer.p(false)
          } else {
            composer.X(1291526600)
            text = StringResources.string(2131624031, composer)
            composer.p(false)
          }
          TextDisplay.text(text, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, (composer.j(AppThemeLocals.localTheme) as ThemeValues).typography.bodyMedium, composer, 0, 0, 131070)
        }
      }
      12 -> {
        val composer = p1 as H_2
        if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
          composer.R()
        } else {
          // captured must be a ResultMessage, and its message is the only format argument.
          TextDisplay.text(StringResources.formatted(2131624122, arrayOf<Any?>((captured as ResultMessage).message), composer), null, 0L, 0L, null, 0L, null, 0L, 0,
              false, 0, 0, null, composer, 0, 0, 262142)
        }
      }
      13 -> {
        val composer = p1 as H_2
        if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
          composer.R()
        } else {
          val modifier = ModifierCompanion.instance
          // The column is padded 16 on every side, with children stacked from the top and aligned
          // to the start.
          val padded = LayoutModifiers.paddingAll(modifier, 16f)
          val columnPolicy = ColumnLayout.measurePolicy(ArrangementPresets.top, Alignments.startHorizontal, composer, 0)
          val hashCode = java.lang.Long.hashCode(composer.T)
          val composition = composer.l()
          val materialized = ModifierComposer.materialize(composer, padded)
          val constructor = NodeSetters.constructor
          composer.b0()
          if (composer.S) {
            composer.k(constructor)
          } else {
            composer.l0()
          }
          androidx.compose.runtime.p_2.G(composer, NodeSetters.setMeasurePolicy, columnPolicy)
          androidx.compose.runtime.p_2.G(composer, NodeSetters.setLocals, composition)
          androidx.compose.runtime.p_2.G(composer, NodeSetters.setKeyHash, hashCode)
          androidx.compose.runtime.p_2.C(composer, NodeSetters.applyKeyHash)
          androidx.compose.runtime.p_2.G(composer, NodeSetters.setModifier, materialized)
          val title = StringResources.string(2131624125, composer)
          val theme = AppThemeLocals.localTheme
          val titleStyle = (composer.j(theme) as ThemeValues).typography.titleSmall
          TextDisplay.text(title, null, (composer.j(theme) as ThemeValues).colors.primary, 0L, null, 0L, null, 0L, 0, false, 0, 0, titleStyle, composer, 0, 0,
              131066)
          val mediumGap = 8f
          LayoutModifiers.spacer(composer, SizeModifiers.height(modifier, mediumGap))
          // args is allocated here but filled only after the five stat rows are emitted.
          val args = arrayOfNulls<Any>(3)
          val counts = captured as FunnelCounts
          val totalLabel = StringResources.string(2131624134, composer)
          // The rows show total as hits, passed as queued, and completed as received. They then
          // show a failure row summing parseFailed and skipped, and finally unparsed(), which this
          // branch calls twice.
          val total = counts.hits
          StatLine.row(total, totalLabel, composer, 0)
          val passedLabel = StringResources.string(2131624133, composer)
          val passed = counts.queued
          StatLine.row(passed, passedLabel, composer, 0)
          val completedLabel = StringResources.string(2131624136, composer)
          val completed = counts.received
          StatLine.row(completed, completedLabel, composer, 0)
          StatLine.row(counts.parseFailed + counts.skipped, StringResources.string(2131624135, composer), composer, 0)
          val pendingLabel = StringResources.string(2131624137, composer)
          StatLine.row(counts.unparsed(), pendingLabel, composer, 0)
          LayoutModifiers.spacer(composer, SizeModifiers.height(modifier, mediumGap))
          // The first two summary arguments pass differences through MathUtils.atLeast with 0L.
          // For hits 10, queued 7 and received 9, the differences are 3 and -2. The third argument
          // repeats unparsed().
          args[0] = MathUtils.atLeast(total - passed, 0L)
          args[1] = MathUtils.atLeast(passed - completed, 0L)
          args[2] = counts.unparsed()
          val summary = StringResources.formatted(2131624130, args, composer)
          val summaryStyle = (composer.j(theme) as ThemeValues).typography.bodySmall
          TextDisplay.text(summary, null, (composer.j(theme) as ThemeValues).colors.onSurfaceVariant, 0L, null, 0L, null, 0L, 0, false, 0, 0, summaryStyle, composer, 0, 0, 131066)
          composer.p(true)
        }
      }
      14 -> {
        // p1 carries a focus direction and p2 says whether the move repeats; a direction that
        // FocusDirectionMapper maps to null plays nothing.
        val direction = (p1 as FocusDirectionInput).value
        val repeating = p2 as Boolean
        val androidDirection = FocusDirectionMapper.toAndroid(direction)
        if (androidDirection != null) {
          // From API 31 the sound comes from FocusSoundApi31 using the repeat flag. Earlier
          // versions use SoundEffectConstants.getContantForFocusDirection, which takes no repeat
          // flag. Either result is played on the captured OwnerView.
          val soundEffect = if (Build.VERSION.SDK_INT >= 31) FocusSoundApi31.instance.soundFor(androidDirection, repeating)
              else SoundEffectConstants.getContantForFocusDirection(androidDirection)
          (captured as OwnerView).playSoundEffect(soundEffect)
        }
      }
      15 -> {
        val composer = p1 as H_2
        if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
          composer.R()
        } else {
          // A ViewModelStoreOwner must be present in the composition, or this throws
          // IllegalStateException. When the owner is an androidx.lifecycle.k_2, its d() supplies
          // the extras; otherwise DefaultExtras.instance is used.
          val owner = ViewModelStoreLocal.current(composer)
              ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
          val extras = if (owner is androidx.lifecycle.k_2) owner.d() else DefaultExtras.instance
          val settingsViewModel = ViewModelResolver.resolve(SettingsViewModel::class, owner, null, null, extras, composer) as SettingsViewModel
          // The owner is looked up again for the locale view model, with the same fallback and the
          // same failure.
          val localeOwner = ViewModelStoreLocal.current(composer)
              ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
          val localeExtras = if (localeOwner is androidx.lifecycle.k_2) localeOwner.d() else DefaultExtras.instance
          val localeViewModel = ViewModelResolver.resolve(LocaleViewModel::class, localeOwner, null, null, localeExtras, composer) as LocaleViewModel
          // Four settings streams go through p_2.l. Only the language result is read in this
          // branch; the theme mode, dynamic color and accent color results are handed to
          // DetailContentLambda.
          val themeModeState = androidx.compose.runtime.p_2.l(settingsViewModel.themeMode, composer)
          val dynamicColorState = androidx.compose.runtime.p_2.l(settingsViewModel.dynamicColor, composer)
          val accentColorState = androidx.compose.runtime.p_2.l(settingsViewModel.accentColor, composer)
          val languageState = androidx.compose.runtime.p_2.l(settingsViewModel.language, composer)
          val contextLocal = AndroidCompositionLocals_androidKt.b
          val context = composer.j(contextLocal) as Context
          val language = languageState.value as AppLanguage
          // The localized context is cached in its own group. It is rebuilt only when f returns
          // true for the language or the context, or when L() returns j_2.a.
          composer.X(-1640203809)
          val changed = composer.f(language) or composer.f(context)
          var remembered = composer.L()
          if (changed || remembered === androidx.compose.runtime.j_2.a) {
            val currentLanguage = languageState.value as AppLanguage
            var locale = currentLanguage.locale
            if (locale == null) {
              // No explicit language chosen: follow the system locale.
              val locales = Resources.getSystem().configuration.locales
              // With an empty system locale list this falls back to Locale.getDefault(); the !!
              // assumes the first list entry is not null.
              locale = (if (!locales.isEmpty()) locales.get(0) else Locale.getDefault())!!
            }
            // Locale.setDefault and LocaleList.setDefault change process-wide defaults on every
            // rebuild, so any code reading default locales sees the chosen language as well.
            Locale.setDefault(locale)
            val oldResources = context.resources
            // A copy of the current configuration gets only its locales replaced.
            // createConfigurationContext then yields a new Context for it, leaving the original
            // context's resources as they were.
            val newConfiguration = Configuration(oldResources.configuration)
            val newLocales = LocaleList(locale)
            LocaleList.setDefault(newLocales)
            newConfiguration.setLocales(newLocales)
            remembered = context.createConfigurationContext(newConfiguration)
            composer.i0(remembered)
          }
          // Five locals are provided. The context, its configuration and its resources all come
          // from the localized context so they agree, and the back dispatcher and result registry
          // locals both receive the captured MainActivity.
          val provided = arrayOfNulls<n0_2>(5)
          val localizedContext = remembered as Context
          composer.p(false)
          provided[0] = contextLocal.a(localizedContext)
          val configurationLocal = AndroidCompositionLocals_androidKt.a
          val configuration = localizedContext.resources.configuration
          provided[1] = configurationLocal.a(configuration)
          val resourcesLocal = AndroidCompositionLocals_androidKt.c
          val resources = localizedContext.resources
          provided[2] = resourcesLocal.a(resources)
          val dispatcherLocal = BackDispatcherLocal.local
          val activity = captured as MainActivity
          provided[3] = dispatcherLocal.a(activity)
          provided[4] = ResultRegistryLocal.local.a(activity)
          // The content lambda is remembered under a fixed key. It takes the theme mode state,
          // then accent color before dynamic color, then the locale view model, so the
          // constructor's parameter order must be kept.
          androidx.compose.runtime.p_2.b(provided,
              LambdaMemo.remember(1887600848, DetailContentLambda(themeModeState, accentColorState, dynamicColorState, localeViewModel, 5), composer), composer, 56)
        }
      }
      else -> {
        // For any other kind, after the same skip test, captured must be a ComposableBlock, which
        // is invoked with the composer and the constant 6.
        val composer = p1 as H_2
        if (((p2 as Number).toInt() and 3) == 2 && composer.z()) {
          composer.R()
        } else {
          (captured as ComposableBlock).invoke(composer, 6)
        }
      }
    }
    // Every branch, skipped runs and kind 14 included, ends here with Unit.
    return Unit
  }

}
