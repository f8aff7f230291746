package app.stats

import androidx.compose.foundation.gestures.Orientation
import kotlin.reflect.KMutableProperty
import kotlin.reflect.KProperty
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaMethod

// The packed size keeps the width in the upper and the height in the lower 32 bits.
internal fun D.z_2.getMainAxisSize(): Int =
    (if (e == Orientation.Vertical) i() and 0xFFFFFFFFL else i() shr 32).toInt()

/**
 * Returns false if the backing field, getter or setter reports it is not accessible. A member
 * without a Java counterpart (null) does not count against it.
 */
internal fun KProperty<*>.isAccessible(): Boolean {
    if (this is KMutableProperty<*>) {
        if ((this.javaField?.isAccessible == false)) return false
        if ((getter.javaMethod?.isAccessible == false)) return false
        if ((setter.javaMethod?.isAccessible == false)) return false
        return true
    }
    if ((this.javaField?.isAccessible == false)) return false
    return getter.javaMethod?.isAccessible != false
}
