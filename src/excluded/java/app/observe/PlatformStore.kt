package app.observe

import io.objectbox.Box

/**
 * Holds a box of unchecked entity type together with a platform string.
 */
class PlatformStore(
    val box: Box<*>,
    val platform: String,
)
