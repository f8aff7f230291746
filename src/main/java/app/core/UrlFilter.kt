package app.core

import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.parser.ParserRegistry

/** The capture rules: a URL that one of the parsers reads. */
object UrlFilter {
    fun matches(url: String): Boolean = ParserRegistry.findParser(url.substringBefore('?'), RawData(url = url)) != null
}
