package app.cachekey

import android.net.Uri
import app.net.SearchRepository

/**
 * Keys an image request by its URI string, so two requests for equal URIs share one cache entry.
 */
class UriCacheKey : OcrTextRow {
    /**
     * data must be a Uri; any other type throws ClassCastException.
     */
    override fun cacheKey(data: Any, options: SearchRepository): String {
        var uri: String = (data as Uri).toString()
        if (data.scheme == "android.resource") {
            // resource URIs resolve differently per night mode, so the night bits of uiMode join the key
            uri += "-" + (options.context.resources.configuration.uiMode and 48)
        }
        return uri
    }
}
