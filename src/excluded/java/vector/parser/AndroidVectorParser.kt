/*
 * Wraps one XmlResourceParser while attribute values are read, OR-ing the changingConfigurations
 * of each TypedArray passed to getNamedFloat into config. getNamedFloat reads the indexed float
 * only when b_2.b(parser, name) is true. pathBuffer is a C_2 whose a field starts as a 64-float
 * array.
 */
package vector.parser

import A1.b_2
import H0.C_2
import android.content.res.TypedArray
import android.content.res.XmlResourceParser

class AndroidVectorParser(val parser: XmlResourceParser) {
    /**
     * Bits only accumulate, so 0x1 followed by 0x4 leaves 0x5; nothing here clears them.
     */
    var config: Int = 0

    val pathBuffer: C_2 =
        C_2().apply {
            a = FloatArray(64)
        }

    fun getNamedFloat(
        entityFloat: TypedArray,
        name: String,
        index: Int,
        defaultValue: Float,
    ): Float {
        val value =
            if (b_2.b(parser, name)) {
                entityFloat.getFloat(index, defaultValue)
            } else {
                defaultValue
            }
        // This runs even when the default is returned, so every call adds the array's bits.
        addChangingConfigurations(entityFloat.changingConfigurations)
        return value
    }

    fun addChangingConfigurations(value: Int) {
        config = config or value
    }

    /**
     * Equality and hashCode use only parser and config, and pathBuffer is ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AndroidVectorParser) return false
        if (parser != other.parser) return false
        if (config != other.config) return false
        return true
    }

    override fun hashCode(): Int {
        var result = parser.hashCode()
        result = 31 * result + config.hashCode()
        return result
    }

    override fun toString(): String = "AndroidVectorParser(xmlParser=$parser, config=$config)"
}
