package app.metadata

/**
 * Final source-link launch target after resolution.
 */
data class ResolvedSourceLink(
    val url: String,
    val mode: SourceHandlingMode,
    val targetPackage: String?,
    val fallbackBrowserUrl: String?
)
