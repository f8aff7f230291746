/*
 * Renders the backup settings content as a composable lambda that takes a scope, the Composer and
 * change flags. It first draws a G4_2.a block whose content comes from sharedState. When
 * showStorage is set, it then shows a progress indicator chosen by the current exportState value.
 * Four action rows, two switch rows and a statusScreenRow follow. Each row callback is stored with
 * rememberedValue and updateRememberedValue and rebuilt only when its keys change, so
 * recomposition hands the same instances to the rows. The action rows and the delete row are
 * enabled only while isLocked is false.
 */
package app.settings

import A0.v_2
import G.g_2
import Y.G4_2
import Y.P4
import Y.p2
import Y.s2_2
import Y.w3_2
import android.content.Context
import android.text.format.Formatter
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import app.backup.BackupProgress
import app.backup.BackupTarget
import app.backup.ExportViewModel
import app.backup.ImportRunning
import app.backup.Preparing
import app.backup.ResetDesc
import app.backup.SavingState
import app.download.ui.ContentLambda
import d.j_2
import kotlin.reflect.KFunction
import t0.n_2
import app.stats.D_2
import app.core.r6_2
import z.c_2
import z.w_2
import z.y0_2

/** Content of the backup settings sub page: export progress, export actions and backup switches. */
class SettingsBackupPage(
    val showStorage: Boolean,
    val context: Context,
    val isLocked: Boolean,
    val exportViewModel: ExportViewModel,
    val navigator: j_2,
    val sharedState: MutableState<Boolean>,
    val exportState: MutableState<BackupProgress>,
    val autoBackupState: MutableState<Boolean>,
    val encryptionState: MutableState<Boolean>,
    val onDeleteRequest: MutableState<Boolean>,
) : Function3<w_2, Composer, Int, Unit> {

    /**
     * The call returns early, after skipToGroupEnd, when the flags report no change and the
     * composer is skipping. Otherwise every step below runs in the same call order on each
     * composition, which the start/end group pairs depend on.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: w_2, composer: Composer, flags: Int) {
        // Nothing changed since the last composition: skip this group.
        if ((flags and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        c_2.h(composer, y0_2.e(n_2.a, 8.0f))
        val shape = g_2.a(12f)
        val rootModifier = y0_2.d(n_2.a, 1.0f)
        val bgColor = v_2.b(0.5f, (composer.consume(s2_2.a) as p2).a.r)
        // ContentLambda reads sharedState. n0.i.d wraps it with a fixed key, and the result
        // becomes the content of G4_2.a.
        val chipContent = n0.i.d(-1629598718, ContentLambda(1, sharedState), composer)
        G4_2.a(rootModifier, shape, bgColor, 0L, 0.0f, 0.0f, null, chipContent, composer, 12582918, 120)
        // This group is opened and closed whether or not showStorage is set, so the slots after it
        // keep the same position in both cases.
        composer.startReplaceableGroup(1842565337)
        // rememberedValue returns Composer.Empty for a slot with nothing stored yet, so each
        // remember block below builds its value on the first composition.
        val R = Composer.Empty
        val stateSnapshot = exportState

        if (showStorage) {
            c_2.h(composer, y0_2.e(n_2.a, 12.0f))

            val currentState = stateSnapshot.value
            if (currentState is Preparing) {
                composer.startReplaceableGroup(1285073640)
                val p = currentState.progress
                // A null progress or a total of 0 or less shows the indeterminate indicator and
                // avoids dividing by zero.
                if (p == null || p.total <= 0) {
                    composer.startReplaceableGroup(1285916840)
                    w3_2.d(y0_2.d(n_2.a, 1.0f), 0L, 0L, 0, 0.0f, composer, 6)
                    composer.endReplaceableGroup()
                } else {
                    composer.startReplaceableGroup(1285182016)
                    val processed = p.processed
                    val total = p.total
                    // processed / total is passed with bounds 0 and 1 to D_2.g. percent is the
                    // result times 100, truncated by toInt, so 0.999 gives 99. For processed 30 of
                    // total 120 the text reads 30 / 120 (25%) when the result stays 0.25.
                    val ratio = D_2.g(processed.toFloat() / total.toFloat(), 0.0f, 1.0f)
                    val percent = (ratio * 100.0f).toInt()
                    composer.startReplaceableGroup(1842580603)
                    // The () -> Float lambda is keyed on ratio. While ratio is unchanged the
                    // stored lambda is reused; a new ratio replaces it.
                    val ratioChanged = composer.changed(ratio)
                    var cb = composer.rememberedValue()
                    val needNew = ratioChanged || cb === R
                    if (needNew) {
                        cb = { ratio }
                        composer.updateRememberedValue(cb)
                    }
                    composer.endReplaceableGroup()
                    val onAction = cb as () -> Float
                    val progressModifier = y0_2.d(n_2.a, 1.0f)
                    w3_2.c(onAction, progressModifier, 0L, 0L, 0, 0.0f, null, composer, 48)
                    c_2.h(composer, y0_2.e(n_2.a, 4.0f))
                    val progressStr = "$processed / $total ($percent%)"
                    val typography = (composer.consume(s2_2.a) as p2).b.l
                    val textColor = (composer.consume(s2_2.a) as p2).a.s
                    P4.b(progressStr, null, textColor, 0L, null, 0L, null, 0L, 0, false, 0, 0, typography, composer, 0, 0, 131066)
                    composer.endReplaceableGroup()
                }
                composer.endReplaceableGroup()
            } else {
                if (currentState is SavingState) {
                    composer.startReplaceableGroup(1286129965)
                    // A totalBytes of 0 falls back to the indeterminate indicator, the same guard
                    // as in Preparing.
                    val hasTotal = currentState.totalBytes > 0L
                    if (!hasTotal) {
                        composer.startReplaceableGroup(1287183624)
                        w3_2.d(y0_2.d(n_2.a, 1.0f), 0L, 0L, 0, 0.0f, composer, 6)
                        composer.endReplaceableGroup()
                    } else {
                        composer.startReplaceableGroup(1286173954)
                        val copied = currentState.copiedBytes
                        val total = currentState.totalBytes
                        val ratio = D_2.g(copied.toFloat() / total.toFloat(), 0.0f, 1.0f)
                        val percent = (ratio * 100.0f).toInt()
                        composer.startReplaceableGroup(1842612411)
                        val ratioChanged = composer.changed(ratio)
                        var cb = composer.rememberedValue()
                        val needNew = ratioChanged || cb === R
                        if (needNew) {
                            cb = { ratio }
                            composer.updateRememberedValue(cb)
                        }
                        composer.endReplaceableGroup()
                        val onAction = cb as () -> Float
                        val progressModifier = y0_2.d(n_2.a, 1.0f)
                        w3_2.c(onAction, progressModifier, 0L, 0L, 0, 0.0f, null, composer, 48)
                        c_2.h(composer, y0_2.e(n_2.a, 4.0f))
                        // Formatter.formatShortFileSize formats both byte counts for the context's
                        // locale. They then fill resource string 2131624056, together with
                        // percent.
                        val copiedStr = Formatter.formatShortFileSize(context, copied)
                        val totalStr = Formatter.formatShortFileSize(context, total)
                        val progressStr = r6_2.b(2131624056, arrayOf<Any?>(copiedStr, totalStr, percent), composer)
                        val typography = (composer.consume(s2_2.a) as p2).b.l
                        val textColor = (composer.consume(s2_2.a) as p2).a.s
                        P4.b(progressStr, null, textColor, 0L, null, 0L, null, 0L, 0, false, 0, 0, typography, composer, 0, 0, 131066)
                        composer.endReplaceableGroup()
                    }
                    composer.endReplaceableGroup()
                } else {
                    // Every other state shows the indeterminate indicator under its own group key.
                    composer.startReplaceableGroup(1287332176)
                    w3_2.d(y0_2.d(n_2.a, 1.0f), 0L, 0L, 0, 0.0f, composer, 6)
                    composer.endReplaceableGroup()
                }
            }
        }

        composer.endReplaceableGroup()
        c_2.h(composer, y0_2.e(n_2.a, 8.0f))

        val dbTitle = r6_2.a(2131624059, composer)
        // statusLabel receives the current state, the row's BackupTarget and two resource ids. The
        // Markdown and delta rows below follow the same pattern.
        val dbDesc = statusLabel(
            exportState.value,
            BackupTarget.DATABASE,
            2131624060,
            2131624047,
            composer,
        )
        // Export rows are disabled while locked.
        val rowEnabled = !isLocked
        composer.startReplaceableGroup(1842660589)
        val vm = exportViewModel
        // The callback is keyed only on the view model, so the bound reference
        // vm::startDatabaseExport is rebuilt only when exportViewModel changes. The cast to () ->
        // Unit holds because the reference takes no arguments.
        val effectKeyChanged = composer.changed(vm)
        var cb = composer.rememberedValue()
        val needNew = effectKeyChanged || cb === R
        if (needNew) {
            cb = vm::startDatabaseExport
            composer.updateRememberedValue(cb)
        }
        composer.endReplaceableGroup()
        val onClick = cb as KFunction<*>
        actionRow(dbTitle, dbDesc, rowEnabled, onClick as () -> Unit, composer, 0)

        val mdTitle = r6_2.a(2131624052, composer)
        val mdDesc = statusLabel(
            exportState.value,
            BackupTarget.MARKDOWN,
            2131624062,
            2131624049,
            composer,
        )
        composer.startReplaceableGroup(1842675693)
        val mdVm = exportViewModel
        val mdKeyChanged = composer.changed(mdVm)
        var mdCb = composer.rememberedValue()
        val mdNeedNew = mdKeyChanged || mdCb === R
        if (mdNeedNew) {
            mdCb = mdVm::startMarkdownExport
            composer.updateRememberedValue(mdCb)
        }
        composer.endReplaceableGroup()
        val mdOnClick = mdCb as KFunction<*>
        actionRow(mdTitle, mdDesc, rowEnabled, mdOnClick as () -> Unit, composer, 0)

        val deltaTitle = r6_2.a(2131624046, composer)
        val deltaDesc = statusLabel(
            exportState.value,
            BackupTarget.DELTA_ARCHIVE,
            2131624061,
            2131624043,
            composer,
        )
        composer.startReplaceableGroup(1842690737)
        val deltaVm = exportViewModel
        val deltaKeyChanged = composer.changed(deltaVm)
        var deltaCb = composer.rememberedValue()
        val deltaNeedNew = deltaKeyChanged || deltaCb === R
        if (deltaNeedNew) {
            deltaCb = deltaVm::startDeltaArchiveExport
            composer.updateRememberedValue(deltaCb)
        }
        composer.endReplaceableGroup()
        val deltaOnClick = deltaCb as KFunction<*>
        actionRow(deltaTitle, deltaDesc, rowEnabled, deltaOnClick as () -> Unit, composer, 0)

        val navTitle = r6_2.a(2131624067, composer)
        // The description switches while the state is ImportRunning. Each branch has its own
        // group so the two strings keep separate slots.
        val navDesc = if (exportState.value is ImportRunning) {
            composer.startReplaceableGroup(1289054412)
            val travelBack = r6_2.a(2131624068, composer)
            composer.endReplaceableGroup()
            travelBack
        } else {
            composer.startReplaceableGroup(1289130858)
            val navTo = r6_2.a(2131624063, composer)
            composer.endReplaceableGroup()
            navTo
        }
        composer.startReplaceableGroup(1842704504)
        val navKeyChanged = composer.changed(navigator)
        var navCb = composer.rememberedValue()
        val navNeedNew = navKeyChanged || navCb === R
        if (navNeedNew) {
            // LauncherAction with navigator and 0 is rebuilt only when navigator changes.
            navCb = LauncherAction(navigator, 0)
            composer.updateRememberedValue(navCb)
        }
        composer.endReplaceableGroup()
        val navOnClick = navCb as () -> Unit
        actionRow(navTitle, navDesc, rowEnabled, navOnClick, composer, 0)

        val encryptTitle = r6_2.a(2131624070, composer)
        val encryptDesc = r6_2.a(2131624069, composer)
        val encryptChecked = encryptionState.value
        composer.startReplaceableGroup(1842713859)
        val encryptVm = exportViewModel
        // The non-short-circuit or makes both changed calls run on every composition. With ||, a
        // true first result would skip the second call and shift the slots read after it. isLocked
        // is a key because ExportDispatcher2 captures it.
        val encChanged = composer.changed(isLocked) or composer.changed(encryptVm)
        var encryptCb = composer.rememberedValue()
        val encNeedNew = encChanged || encryptCb === R
        if (encNeedNew) {
            encryptCb = ExportDispatcher2(0, encryptVm, isLocked)
            composer.updateRememberedValue(encryptCb)
        }
        composer.endReplaceableGroup()
        val encryptOnCheckedChange = encryptCb as (Boolean) -> Unit
        // The switches get no enabled flag from this page; the encryption switch receives isLocked
        // through its callback instead.
        switchRow(encryptTitle, encryptChecked, encryptOnCheckedChange, null, encryptDesc, composer, 0, 8)

        val autoTitle = r6_2.a(2131624028, composer)
        val autoDesc = r6_2.a(2131624027, composer)
        val autoChecked = autoBackupState.value
        composer.startReplaceableGroup(1842724590)
        val autoVm = exportViewModel
        val autoChanged = composer.changed(autoVm)
        var autoCb = composer.rememberedValue()
        val autoNeedNew = autoChanged || autoCb === R
        if (autoNeedNew) {
            // The bound setAutoBackupEnabled reference takes the new checked value, which is why
            // it can be cast to (Boolean) -> Unit.
            autoCb = autoVm::setAutoBackupEnabled
            composer.updateRememberedValue(autoCb)
        }
        composer.endReplaceableGroup()
        val autoOnCheckedChange = autoCb as KFunction<*>
        switchRow(autoTitle, autoChecked, autoOnCheckedChange as (Boolean) -> Unit, null, autoDesc, composer, 0, 8)

        c_2.h(composer, y0_2.e(n_2.a, 24.0f))

        val delTitle = r6_2.a(2131624036, composer)
        // While exportState holds ResetDesc the delete row shows resource 2131624037, and
        // otherwise 2131624033, each read inside its own group.
        val delDesc = if (exportState.value is ResetDesc) {
            composer.startReplaceableGroup(1290158477)
            val rt = r6_2.a(2131624037, composer)
            composer.endReplaceableGroup()
            rt
        } else {
            composer.startReplaceableGroup(1290233931)
            val idLabel = r6_2.a(2131624033, composer)
            composer.endReplaceableGroup()
            idLabel
        }
        // This callback has no key: it is built once and kept across compositions, bound to the
        // onDeleteRequest state present at the first composition.
        composer.startReplaceableGroup(1842740048)
        var deleteCb = composer.rememberedValue()
        val deleteNeedNew = deleteCb === R
        if (deleteNeedNew) {
            deleteCb = BindAction2(1, onDeleteRequest)
            composer.updateRememberedValue(deleteCb)
        }
        composer.endReplaceableGroup()
        val deleteOnClick = deleteCb as () -> Unit
        // The delete row also takes rowEnabled, so it is disabled while isLocked is true.
        statusScreenRow(delTitle, delDesc, rowEnabled, deleteOnClick, composer, 3072)

        c_2.h(composer, y0_2.e(n_2.a, 24.0f))
    }
}
