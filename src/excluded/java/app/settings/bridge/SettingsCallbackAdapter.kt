/*
 * Routes one Function1 callback to one of many operations, picked by the caseIndex fixed at
 * construction. The other constructor arguments go unchanged to j_2. Most cases cast the argument,
 * forward it to a search, settings, export, diagnostics or locale view model method, and return
 * Unit. A few cases work inline: they persist auto-backup and diagnostics-journal flags, turn a
 * hardware key event into typed text or a key-binding run and return whether it was handled, and
 * map an object's class name to an AccessResult. Any index without a case delegates to
 * NameResolver.resolve and returns its result.
 */
package app.settings.bridge

import access.AccessMode
import access.AccessResult
import app.backup.DiagnosticsUiState
import app.backup.DiagnosticsViewModel
import app.backup.ExportViewModel
import app.backup.SearchViewModel
import app.backup.SettingsViewModel
import app.capture.CaptureDiagnostics
import app.indexrecord.dispatch.equalsOffset
import app.palette.ThemeColor
import app.palette.ThemeMode
import app.search.MatchKind
import app.settings2.AppLanguage
import app.settings2.AppOptions
import app.settings2.AppSettings
import app.settings2.BlueskyRecordMode
import app.settings2.CaptureMode
import app.settings2.ChargingCondition
import app.settings2.ImageIndexMode
import app.settings2.SyncEvent
import app.settings2.ThreadsRecordMode
import app.settings2.TweetRecordMode
import app.settings2.WeiboRecordMode
import app.update.UpdateFrequency
import app.update.LocaleViewModel
import keycommands.CallbackContext
import app.input.KeyEventWrapper
import keyinput.KeyModifiers
import mapping.ClassResolver
import mapping.ClassSets
import mapping.MappingKind
import naming.NameResolver
import names.NameSegment
import storage.MemoizedFunction
import textediting.TextCommit
import textinput.KeyEventHandler
import textselection.TextRange
import kotlin.jvm.internal.Ref
import kotlin.jvm.internal.j_2
import android.app.Application
import android.app.LocaleManager
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import android.view.KeyCharacterMap
import java.util.Locale

/**
 * caseIndex selects the case that runs on each invoke. Every case casts receiver to its own type,
 * so pairing an index with a receiver of another type fails with ClassCastException.
 */
class SettingsCallbackAdapter(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    descriptor: String?,
    flags: Int,
    val caseIndex: Int,
) : j_2(
    arity,
    flags,
    owner,
    receiver,
    name,
    descriptor,
), Function1<Any?, Any?> {
    /**
     * The result type depends on the case: Unit for the setter cases, a Boolean for case 25, an
     * AccessResult or null for case 26, and whatever resolve returns for the fallback. An argument
     * that does not fit the case's cast throws instead of being ignored.
     */
    override fun invoke(p1: Any?): Any? {
        return when (caseIndex) {
            // This is the only case that declares its argument nullable (Throwable?), so it passes
            // a null p1 through instead of failing on the cast.
            0 -> {
                (this.receiver as ChildHandleNode).onChildCancelled(p1 as Throwable?)
                Unit
            }
            1 -> {
                (this.receiver as SearchViewModel).updateQuery(p1 as String)
                Unit
            }
            2 -> {
                (this.receiver as SearchViewModel).removeSearchHistory(p1 as String)
                Unit
            }
            3 -> {
                (this.receiver as SearchViewModel).togglePlatform(p1 as String)
                Unit
            }
            4 -> {
                (this.receiver as SearchViewModel).toggleType(p1 as String)
                Unit
            }
            5 -> {
                (this.receiver as SearchViewModel).toggleSource(p1 as MatchKind)
                Unit
            }
            6 -> {
                (this.receiver as SettingsViewModel).setThemeMode(p1 as ThemeMode)
                Unit
            }
            7 -> {
                (this.receiver as SettingsViewModel).setMonetDynamicColor(p1 as Boolean)
                Unit
            }
            8 -> {
                (this.receiver as SettingsViewModel).setThemeColor(p1 as ThemeColor)
                Unit
            }
            9 -> {
                (this.receiver as SettingsViewModel).setAppLanguage(p1 as AppLanguage)
                Unit
            }
            10 -> {
                (this.receiver as SettingsViewModel).setCollapseMultipleItems(p1 as Boolean)
                Unit
            }
            11 -> {
                val enabled = p1 as Boolean
                val receiver = this.receiver as ExportViewModel
                // apply() queues the preference write asynchronously and does not report failure.
                // The flag is stored under auto_backup_enabled in the record_export preferences.
                receiver.getApplication<Application>().getSharedPreferences("record_export", 0).edit()
                    .putBoolean("auto_backup_enabled", enabled).apply()
                // Updating the observable value as well lets the UI show the new flag without
                // reading the preferences back.
                receiver.autoBackupEnabled.value = enabled
                Unit
            }
            12 -> {
                val enabled = p1 as Boolean
                // The application from the view model is used both for CaptureDiagnostics and for
                // the preferences below.
                val receiver = this.receiver as DiagnosticsViewModel
                val context: Context = receiver.getApplication<Application>()
                // Makes sure CaptureDiagnostics is loaded before its journal flag is changed.
                CaptureDiagnostics.init(context)
                // The in-memory flag changes before the preference write, so code reading
                // CaptureDiagnostics.enabled sees the new value right away.
                CaptureDiagnostics.enabled = enabled
                context.applicationContext.getSharedPreferences("capture_diagnostics", 0).edit()
                    .putBoolean("journal_enabled", enabled).apply()
                // The cast throws if the state holds null or a value of another type.
                val state = receiver.state
                // Mirrors the new flag into the UI state while keeping the other fields.
                state.value = (state.value as DiagnosticsUiState).copy(enabled = enabled)
                Unit
            }
            13 -> {
                (this.receiver as SettingsViewModel).setBlueskyRecordMode(p1 as BlueskyRecordMode)
                Unit
            }
            14 -> {
                (this.receiver as SettingsViewModel).setTweetRecordMode(p1 as TweetRecordMode)
                Unit
            }
            15 -> {
                (this.receiver as SettingsViewModel).setWeiboRecordMode(p1 as WeiboRecordMode)
                Unit
            }
            16 -> {
                (this.receiver as SettingsViewModel).setThreadsRecordMode(p1 as ThreadsRecordMode)
                Unit
            }
            17 -> {
                (this.receiver as SettingsViewModel).setRedditRecordMode(p1 as CaptureMode)
                Unit
            }
            18 -> {
                (this.receiver as SettingsViewModel).setSearchResultLimit(p1 as Int)
                Unit
            }
            19 -> {
                (this.receiver as SettingsViewModel).setSemanticAutoIndexMode(p1 as ChargingCondition)
                Unit
            }
            20 -> {
                (this.receiver as SettingsViewModel).setImageAutoIndexMode(p1 as ImageIndexMode)
                Unit
            }
            21 -> {
                (this.receiver as SettingsViewModel).setSemanticBackendMode(p1 as SyncEvent)
                Unit
            }
            22 -> {
                (this.receiver as SettingsViewModel).setImageCacheLimitBytes(p1 as Long)
                Unit
            }
            23 -> {
                (this.receiver as SettingsViewModel).setRememberSearchFilters(p1 as Boolean)
                Unit
            }
            24 -> {
                (this.receiver as SettingsViewModel).setIncludeRepliesAndCommentsInStats(p1 as Boolean)
                Unit
            }
            25 -> {
                // The platform KeyEvent is unwrapped so its action, unicodeChar and meta state can
                // be read directly.
                val event = (p1 as KeyEventWrapper).getNativeKeyEvent()
                val handler = this.receiver as KeyEventHandler
                val command: TextCommit?
                if (event.action == 0 && !Character.isISOControl(event.unicodeChar)) {
                    // deadKeys is owned by the handler and keeps pendingAccent between calls, so
                    // an accent key and the key after it can arrive as separate invocations.
                    val deadKeys = handler.deadKeys
                    val unicodeChar = event.unicodeChar
                    val codePoint: Int?
                    if ((0x80000000.toInt() and unicodeChar) != 0) {
                        // A dead (combining) accent key: remember it for the next key.
                        deadKeys.pendingAccent = unicodeChar and 0x7fffffff
                        // A dead key yields no command, so control falls through to the
                        // key-binding check below rather than returning at once.
                        codePoint = null
                    } else {
                        val pending = deadKeys.pendingAccent
                        if (pending != null) {
                            // The pending accent is cleared before combining, so each accent
                            // applies to at most one following key.
                            deadKeys.pendingAccent = null
                            // getDeadChar returns 0 when the accent does not combine with this
                            // key. The plain character is then committed and the accent is
                            // dropped, for example a grave accent followed by "a" gives "à".
                            val deadChar = KeyCharacterMap.getDeadChar(pending, unicodeChar)
                            codePoint = if (deadChar == 0) unicodeChar else deadChar
                        } else {
                            codePoint = unicodeChar
                        }
                    }
                    // appendCodePoint writes a code point outside the Basic Multilingual Plane as
                    // a surrogate pair, so the committed string has one or two chars.
                    command =
                        if (codePoint != null) {
                            TextCommit(StringBuilder().appendCodePoint(codePoint).toString(), 1)
                        } else {
                            null
                        }
                } else {
                    command = null
                }
                // The same selectionState is cleared after a commit and is also passed into the
                // TextRange used by key bindings.
                val selectionState = handler.selectionState
                val editable = handler.editable
                // handled is this case's return value. false leaves the key event unconsumed for
                // other handlers.
                var handled = false
                // Typed text is applied only when the field is editable. A read-only field leaves
                // handled false, so the event is not consumed.
                if (command != null) {
                    if (editable) {
                        handler.commit(listOf(command))
                        // Cleared after every commit so the next vertical move measures from the
                        // new cursor.
                        selectionState.cachedX = null
                        handled = true
                    }
                } else if (
                    KeyModifiers.hasModifiers(
                        KeyModifiers.metaState(event),
                        2,
                    )
                ) {
                    // findBinding returning null, or a repeatable binding in a read-only field,
                    // leaves handled false.
                    val binding = handler.keyMapping.findBinding(event)
                    // Non-repeatable bindings run even in a read-only field. Repeatable ones also
                    // require editable.
                    if (
                        binding != null &&
                        (
                            !binding.getRepeatable() ||
                                editable
                            )
                    ) {
                        // A Ref is used so that the binding callback inside CallbackContext can
                        // write the consumed flag back to this frame.
                        val consumed = Ref.BooleanRef()
                        // Starts as consumed. The binding callback may clear it, and handled
                        // reports the final value.
                        consumed.element = true
                        val context =
                            CallbackContext(
                                binding,
                                handler,
                                consumed,
                                5,
                            )
                        // The layout result and the current value are read before the binding
                        // runs. originalValue is the baseline for detecting whether anything
                        // changed.
                        val layoutResult = handler.state.layoutResult()
                        val originalValue = handler.value
                        val offsetMapping = handler.offsetMapping
                        val mutatedText =
                            TextRange(
                                originalValue,
                                offsetMapping,
                                layoutResult,
                                selectionState,
                            )
                        // The binding works on mutatedText, not on handler.value, so the handler's
                        // value stays unchanged until onValueChange is called below.
                        context.invoke(mutatedText)
                        // onValueChange fires only when the binding moved the cursor or changed
                        // the text, so a binding with no effect sends no update.
                        if (
                            !equalsOffset(
                                mutatedText.getCursorOffset(),
                                originalValue.selection,
                            ) ||
                            mutatedText.getSelectionEnd() !=
                            originalValue.text
                        ) {
                            // copy keeps the other fields of originalValue. It replaces the text
                            // with getSelectionEnd() and the selection with getCursorOffset().
                            // Example: if a binding only moves the cursor from offset 3 to 5, the
                            // text is kept and only the selection changes.
                            val selection = mutatedText.getCursorOffset()
                            val op =
                                originalValue.copy(
                                    mutatedText.getSelectionEnd(),
                                    selection,
                                )
                            handler.onValueChange.invoke(op)
                        }
                        // This runs whenever a binding was executed, even one that changed
                        // nothing. It is skipped when there is no undo manager.
                        handler.undoManager?.consumed = true
                        // Example: a binding that leaves consumed true returns true. One that
                        // clears it returns false even if it changed the text.
                        handled = consumed.element
                    }
                }
                // This case returns a Boolean. The other settings cases return Unit.
                handled
            }
            26 -> {
                // The resolver supplies the level lookup. The class sets are read from the shared
                // ClassSets object.
                val resolver = this.receiver as ClassResolver
                var result: AccessResult? = null
                // The cast to Any throws on a null p1, so a null argument never reaches
                // fromObject.
                val className = ClassResolver.fromObject(p1 as Any)
                if (className != null) {
                    val accessMode: AccessMode
                    // readOnly is checked first, so a class in both sets gets READ_ONLY. A class
                    // in neither set, or one not resolved from p1, yields null.
                    if (ClassSets.readOnly.contains(className)) {
                        accessMode = AccessMode.READ_ONLY
                    } else {
                        if (!ClassSets.mutable.contains(className)) {
                            // This returns from invoke itself with null, before any level lookup
                            // for the class.
                            return result
                        }
                        accessMode = AccessMode.MUTABLE
                    }
                    // levels must be a MemoizedFunction and must return a MappingKind. Either cast
                    // throws otherwise.
                    val kind = (resolver.settings.levels as MemoizedFunction).invoke(className) as MappingKind
                    // IGNORE levels produce no AccessResult, and the case returns null. Warning
                    // levels produce an AccessResult flagged as a warning.
                    if (kind != MappingKind.IGNORE) {
                        val warning = kind.isWarning()
                        // Example: a class name in ClassSets.mutable whose kind is a warning level
                        // yields AccessResult(MUTABLE, true). A non-warning level yields
                        // AccessResult(MUTABLE, false).
                        result = AccessResult(accessMode, warning)
                    }
                }
                // result is still null here when the class name could not be resolved or its level
                // is IGNORE.
                result
            }
            // Update-check settings go to LocaleViewModel, not SettingsViewModel, so their index
            // must be paired with that receiver.
            27 -> {
                (this.receiver as LocaleViewModel).setUpdateCheckFrequency(p1 as UpdateFrequency)
                Unit
            }
            // The argument must be a Boolean. Any other type fails the cast.
            28 -> {
                (this.receiver as LocaleViewModel).setUseGithubProxy(p1 as Boolean)
                Unit
            }
            else -> {
                // Every caseIndex above 28 is routed here.
                val segment = p1 as NameSegment
                (this.receiver as NameResolver).resolve(segment)
            }
        }
    }
}
