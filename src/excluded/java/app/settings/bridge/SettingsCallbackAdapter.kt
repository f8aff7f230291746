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
    override fun invoke(p1: Any?): Any? {
        return when (caseIndex) {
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
                val mode = p1 as ThemeMode
                val receiver = this.receiver as SettingsViewModel
                // Stored by ordinal, so reordering ThemeMode constants changes what saved values
                // mean.
                receiver.prefs.edit().putInt("theme_mode", mode.ordinal).apply()
                receiver.themeMode.value = mode
                Unit
            }
            7 -> {
                val enabled = p1 as Boolean
                val receiver = this.receiver as SettingsViewModel
                receiver.prefs.edit().putBoolean("monet_dynamic_color", enabled).apply()
                receiver.dynamicColor.value = enabled
                Unit
            }
            8 -> {
                val color = p1 as ThemeColor
                val receiver = this.receiver as SettingsViewModel
                // Stored by constant name, so renaming a ThemeColor constant makes saved values no
                // longer match. The record-mode cases below store names the same way.
                receiver.prefs.edit().putString("theme_color", color.name).apply()
                receiver.themeColor.value = color
                Unit
            }
            9 -> {
                val language = p1 as AppLanguage
                val receiver = this.receiver as SettingsViewModel
                val context: Context = receiver.getApplication<Application>()
                // Cases 9, 10, 13–17 and 24 throw when AppSettings.prefs is not set. Cases 18–23
                // skip the write and still update the in-memory value.
                val prefs = AppSettings.prefs
                    ?: throw UninitializedPropertyAccessException("lateinit property prefs has not been initialized")
                val editor = prefs.edit()
                val tag = language.tag
                editor.putString("app_language", tag).apply()
                AppSettings.language.value = language
                // LocaleManager exists from API 33. Older versions rely only on the
                // Locale.setDefault call below.
                if (Build.VERSION.SDK_INT >= 33) {
                    val localeManager = context.getSystemService(LocaleManager::class.java)
                    if (language == AppLanguage.SYSTEM) {
                        // An empty list clears the per-app locale, so the app follows the system
                        // language again.
                        localeManager?.setApplicationLocales(LocaleList.getEmptyLocaleList())
                    } else {
                        localeManager?.setApplicationLocales(LocaleList.forLanguageTags(tag))
                    }
                }
                var locale = language.locale
                if (locale == null) {
                    // Follow the system locale when the language has none of its own.
                    val locales = Resources.getSystem().configuration.locales
                    locale = (if (!locales.isEmpty) locales.get(0) else Locale.getDefault())!!
                }
                // Changes the default locale for the whole process, not just this screen.
                Locale.setDefault(locale)
                Unit
            }
            10 -> {
                val enabled = p1 as Boolean
                this.receiver as SettingsViewModel
                val prefs = AppSettings.prefs
                    ?: throw UninitializedPropertyAccessException("lateinit property prefs has not been initialized")
                prefs.edit().putBoolean("collapse_multiple_items", enabled).apply()
                AppSettings.collapseMultipleItems.value = enabled
                Unit
            }
            11 -> {
                val enabled = p1 as Boolean
                val receiver = this.receiver as ExportViewModel
                receiver.getApplication<Application>().getSharedPreferences("record_export", 0).edit()
                    .putBoolean("auto_backup_enabled", enabled).apply()
                receiver.autoBackupEnabled.value = enabled
                Unit
            }
            12 -> {
                val enabled = p1 as Boolean
                val receiver = this.receiver as DiagnosticsViewModel
                val context: Context = receiver.getApplication<Application>()
                // Makes sure CaptureDiagnostics is loaded before its journal flag is changed.
                CaptureDiagnostics.init(context)
                CaptureDiagnostics.enabled = enabled
                context.applicationContext.getSharedPreferences("capture_diagnostics", 0).edit()
                    .putBoolean("journal_enabled", enabled).apply()
                val state = receiver.state
                // Mirrors the new flag into the UI state while keeping the other fields.
                state.value = (state.value as DiagnosticsUiState).copy(enabled = enabled)
                Unit
            }
            13 -> {
                val mode = p1 as BlueskyRecordMode
                val receiver = this.receiver as SettingsViewModel
                val prefs = AppSettings.prefs
                    ?: throw UninitializedPropertyAccessException("lateinit property prefs has not been initialized")
                prefs.edit().putString("bluesky_record_mode", mode.name).apply()
                receiver.blueskyRecordMode.value = mode
                Unit
            }
            14 -> {
                val mode = p1 as TweetRecordMode
                val receiver = this.receiver as SettingsViewModel
                val prefs = AppSettings.prefs
                    ?: throw UninitializedPropertyAccessException("lateinit property prefs has not been initialized")
                prefs.edit().putString("tweet_record_mode", mode.name).apply()
                receiver.tweetRecordMode.value = mode
                Unit
            }
            15 -> {
                val mode = p1 as WeiboRecordMode
                val receiver = this.receiver as SettingsViewModel
                val prefs = AppSettings.prefs
                    ?: throw UninitializedPropertyAccessException("lateinit property prefs has not been initialized")
                prefs.edit().putString("weibo_record_mode", mode.name).apply()
                receiver.weiboRecordMode.value = mode
                Unit
            }
            16 -> {
                val mode = p1 as ThreadsRecordMode
                val receiver = this.receiver as SettingsViewModel
                val prefs = AppSettings.prefs
                    ?: throw UninitializedPropertyAccessException("lateinit property prefs has not been initialized")
                prefs.edit().putString("threads_record_mode", mode.name).apply()
                receiver.threadsRecordMode.value = mode
                Unit
            }
            17 -> {
                val mode = p1 as CaptureMode
                val receiver = this.receiver as SettingsViewModel
                val prefs = AppSettings.prefs
                    ?: throw UninitializedPropertyAccessException("lateinit property prefs has not been initialized")
                prefs.edit().putString("reddit_record_mode", mode.name).apply()
                receiver.redditRecordMode.value = mode
                Unit
            }
            18 -> {
                var limit = (p1 as Number).toInt()
                this.receiver as SettingsViewModel
                // Values outside the offered choices fall back to the default.
                if (!AppOptions.searchResultLimits.contains(limit)) {
                    // Any value not listed in AppOptions.searchResultLimits is stored as 60.
                    limit = 60
                }
                val prefs = AppSettings.prefs
                if (prefs != null) {
                    prefs.edit().putInt("search_result_limit", limit).apply()
                }
                AppSettings.searchResultLimit.value = limit
                Unit
            }
            19 -> {
                val mode = p1 as ChargingCondition
                this.receiver as SettingsViewModel
                val prefs = AppSettings.prefs
                if (prefs != null) {
                    prefs.edit().putString("semantic_auto_index_mode", mode.name).apply()
                }
                AppSettings.semanticAutoIndexMode.value = mode
                Unit
            }
            20 -> {
                val mode = p1 as ImageIndexMode
                this.receiver as SettingsViewModel
                val prefs = AppSettings.prefs
                if (prefs != null) {
                    prefs.edit().putString("image_auto_index_mode", mode.name).apply()
                }
                AppSettings.imageAutoIndexMode.value = mode
                Unit
            }
            21 -> {
                val mode = p1 as SyncEvent
                this.receiver as SettingsViewModel
                val prefs = AppSettings.prefs
                if (prefs != null) {
                    prefs.edit().putString("semantic_backend_mode", mode.name).apply()
                }
                AppSettings.semanticBackendMode.value = mode
                Unit
            }
            22 -> {
                var limit = (p1 as Number).toLong()
                this.receiver as SettingsViewModel
                // Values outside the offered choices fall back to no limit.
                if (!AppOptions.imageCacheLimits.contains(limit)) {
                    limit = 0L
                }
                val prefs = AppSettings.prefs
                if (prefs != null) {
                    prefs.edit().putLong("image_cache_limit_bytes", limit).apply()
                }
                AppSettings.imageCacheLimitBytes.value = limit
                Unit
            }
            23 -> {
                val remember = p1 as Boolean
                this.receiver as SettingsViewModel
                val prefs = AppSettings.prefs
                if (prefs != null) {
                    val editor = prefs.edit().putBoolean("remember_search_filters", remember)
                    // Turning remembering off also deletes the saved filter, both in storage and
                    // in memory. Turning it on restores nothing.
                    if (!remember) {
                        editor.remove("saved_search_filter")
                    }
                    editor.apply()
                }
                if (!remember) {
                    AppSettings.savedSearchFilter = null
                }
                AppSettings.rememberSearchFilters.value = remember
                Unit
            }
            24 -> {
                val include = p1 as Boolean
                this.receiver as SettingsViewModel
                val prefs = AppSettings.prefs
                    ?: throw UninitializedPropertyAccessException("lateinit property prefs has not been initialized")
                prefs.edit().putBoolean("include_replies_and_comments_in_stats", include).apply()
                AppSettings.includeRepliesInStats.value = include
                Unit
            }
            25 -> {
                val event = (p1 as KeyEventWrapper).getNativeKeyEvent()
                val handler = this.receiver as KeyEventHandler
                val command: TextCommit?
                if (event.action == 0 && !Character.isISOControl(event.unicodeChar)) {
                    val deadKeys = handler.deadKeys
                    val unicodeChar = event.unicodeChar
                    val codePoint: Int?
                    if ((0x80000000.toInt() and unicodeChar) != 0) {
                        // A dead (combining) accent key: remember it for the next key.
                        deadKeys.pendingAccent = unicodeChar and 0x7fffffff
                        codePoint = null
                    } else {
                        val pending = deadKeys.pendingAccent
                        if (pending != null) {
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
                    command =
                        if (codePoint != null) {
                            TextCommit(StringBuilder().appendCodePoint(codePoint).toString(), 1)
                        } else {
                            null
                        }
                } else {
                    command = null
                }
                val selectionState = handler.selectionState
                val editable = handler.editable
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
                            val selection = mutatedText.getCursorOffset()
                            val op =
                                originalValue.copy(
                                    mutatedText.getSelectionEnd(),
                                    selection,
                                )
                            handler.onValueChange.invoke(op)
                        }
                        handler.undoManager?.consumed = true
                        handled = consumed.element
                    }
                }
                // This case returns a Boolean. The other settings cases return Unit.
                handled
            }
            26 -> {
                val resolver = this.receiver as ClassResolver
                var result: AccessResult? = null
                val className = ClassResolver.fromObject(p1 as Any)
                if (className != null) {
                    val accessMode: AccessMode
                    // readOnly is checked first, so a class in both sets gets READ_ONLY. A class
                    // in neither set, or one not resolved from p1, yields null.
                    if (ClassSets.readOnly.contains(className)) {
                        accessMode = AccessMode.READ_ONLY
                    } else {
                        if (!ClassSets.mutable.contains(className)) {
                            return result
                        }
                        accessMode = AccessMode.MUTABLE
                    }
                    val kind = (resolver.settings.levels as MemoizedFunction).invoke(className) as MappingKind
                    // IGNORE levels and warning levels produce no AccessResult, and the case
                    // returns null.
                    if (kind != MappingKind.IGNORE && !kind.isWarning()) {
                        val warning = kind.isWarning()
                        result = AccessResult(accessMode, warning)
                    }
                }
                result
            }
            27 -> {
                (this.receiver as LocaleViewModel).setUpdateCheckFrequency(p1 as UpdateFrequency)
                Unit
            }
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
