/*
 * Holds display details for one open source library as immutable values.
 */
package app.settings

data class OpenSourceLibrary(
    val name: String,
    val license: String,
    val author: String,
    val url: String,
    val description: String
)
