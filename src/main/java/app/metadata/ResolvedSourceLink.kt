package app.metadata

import com.dalvalor.indexrecord.data.model.RecordContent

/**
 * Final source-link launch target after resolution.
 */
data class ResolvedSourceLink(
    val url: String,
    val mode: SourceHandlingMode,
    val targetPackage: String?,
    val fallbackBrowserUrl: String?
) {
    /** The names the link's opener (RecordTask 22) reads them under. */
    val type: LinkType get() = mode
    val packageName: String? get() = targetPackage
    val fallbackUrl: String? get() = fallbackBrowserUrl
}

/** How a source link opens: through the platform's app with a browser fallback, or in a browser. */
enum class SourceHandlingMode { APP_SCHEME, BROWSER }

typealias LinkType = SourceHandlingMode

/** The link that opens [record] at its source; [parent] serves a comment that has none of its own. */
fun resolveSourceLink(record: RecordContent, parent: RecordContent?): ResolvedSourceLink? =
    LinkResolver.resolveTarget(record, parent)

fun RecordContent.resolvedSourceLink(parent: RecordContent?): ResolvedSourceLink? = resolveSourceLink(this, parent)
