/*
 * One class serves several unrelated roles, each reading its own type from target and using value
 * as a companion number. It reports j_2 positions relative to a start offset and forwards w2.o_2
 * calls. It also upserts next_request_ms into transport_contexts and reads header lines against a
 * byte budget. It collects exceptions under a 100 ms deadline and tracks drag slop with an
 * orientation and an accumulated packed offset. Each method casts target to its role's type, so a
 * call from another role fails at the cast.
 */
package app.transport

import A4.c_2
import E6.Y_2
import V3.f_2
import W7.l_2
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.os.SystemClock
import j8.A_2
import java.util.concurrent.atomic.AtomicLong
import v.j1_2
import w2.D_2
import w2.j_2
import w2.n_2
import w2.y_2

class OffsetDataReader(var target: Any?, var value: Long) : n_2, w2.o_2, f_2, c_2 {

    constructor(value: Long, target: Any?) : this(target, value)

    /**
     * The condition input.o >= startOffset is passed to d2.a_2.e before the wrapper is used.
     */
    constructor(input: j_2, startOffset: Long) : this(input as Any?, startOffset) {
        d2.a_2.e(input.o >= startOffset)
    }

    /**
     * Bit 0 of mask drops the orientation: mask 1 stores null and mask 0 keeps it. The accumulated
     * offset starts at 0.
     */
    constructor(orientation: j1_2?, mask: Int) : this(
        if ((mask and 1) != 0) null else orientation,
        0L
    )

    constructor() : this(null, 0L)

    override fun apply(o: Any?): Any? {
        val database = o as SQLiteDatabase
        val values = ContentValues()
        values.put("next_request_ms", value)
        val context = target as P3.c_2
        val priority = context.c
        val args = arrayOf(context.a, Y3.a_2.a(priority).toString())
        // An update that matches no row means none exists for this backend_name and priority. One
        // is then inserted with the same next_request_ms plus both keys. Priority goes through
        // Y3.a_2.a in both paths: as a string in the selection and as the stored value.
        if (database.update("transport_contexts", values, "backend_name = ? and priority = ?", args) < 1) {
            values.put("backend_name", context.a)
            values.put("priority", Y3.a_2.a(priority))
            database.insert("transport_contexts", null, values)
        }
        return null
    }

    /**
     * Positions are shifted back by the start offset held in value: with target.n at 1000 and
     * value at 200 this returns 800, and k and q shift the same way.
     */
    override fun c(): Long {
        return (target as j_2).n - value
    }

    override fun d(offset: Int, buffer: ByteArray, length: Int, allowEndOfInput: Boolean): Boolean {
        return (target as j_2).d(offset, buffer, length, allowEndOfInput)
    }

    override fun f() {
        (target as j_2).q = 0
    }

    override fun g(length: Int) {
        (target as j_2).g(length)
    }

    override fun j() {
        (target as w2.o_2).j()
    }

    override fun k(): Long {
        return (target as j_2).k() - value
    }

    override fun l(e: Exception) {
        ((target as i3.e_2).n as AtomicLong).set(value)
    }

    /**
     * The delegated read always passes allowEndOfInput as false, and its Boolean result is
     * dropped.
     */
    override fun m(buffer: ByteArray, offset: Int, length: Int) {
        (target as j_2).d(offset, buffer, length, false)
    }

    override fun n(length: Int) {
        (target as j_2).j(length, false)
    }

    override fun o(seekMap: y_2) {
        (target as w2.o_2).o(OutputWrapper(this, seekMap, seekMap))
    }

    override fun p(buffer: ByteArray, offset: Int, length: Int): Int {
        return (target as j_2).p(buffer, offset, length)
    }

    override fun q(): Long {
        return (target as j_2).o - value
    }

    override fun readFully(buffer: ByteArray, offset: Int, length: Int) {
        (target as j_2).b(offset, buffer, length, false)
    }

    override fun b(offset: Int, buffer: ByteArray, length: Int, allowEndOfInput: Boolean): Boolean {
        return (target as j_2).b(offset, buffer, length, allowEndOfInput)
    }

    override fun u(id: Int, type: Int): D_2 {
        return (target as w2.o_2).u(id, type)
    }

    /** Component of a packed offset along the orientation held in [target]. */
    fun mainAxis(offset: Long): Float {
        // The upper 32 bits are taken for Horizontal and the lower 32 bits for any other
        // orientation, null included, and the chosen bits are reread as a Float.
        return Float.fromBits((if (target as j1_2? == j1_2.Horizontal) offset shr 32 else offset and 0xffffffffL).toInt())
    }

    /** Reads header lines from the source in [target] until an empty line, counting down the byte budget in [value]. */
    fun readHeaders(): l_2 {
        val builder = Y_2(2, false)
        while (true) {
            // Each line is read with the remaining budget as its limit, and only line.length is
            // deducted from that budget.
            val line = (target as A_2).u(value)
            value -= line.length.toLong()
            // An empty line ends the block, which also guarantees that line[0] below exists.
            if (line.length == 0) {
                return builder.l()
            }
            // For "Host: a" the split gives the name "Host" and the value " a", keeping the space
            // after the colon.
            val index = C7.o_2.D(line, ':', 1, 4)
            if (index != -1) {
                val name = line.substring(0, index)
                val rest = line.substring(index + 1)
                builder.i(name, rest)
                continue
            }
            // A line that gave no split index but starts with ':' is kept with an empty name and
            // the colon removed; any other line is kept whole with an empty name.
            if (line[0] == ':') {
                builder.i("", line.substring(1))
                continue
            }
            builder.i("", line)
        }
    }

    /** Collects exceptions and throws the first one (with the others suppressed) once 100 ms have passed since it arrived. */
    fun recordException(e: Exception) {
        val elapsedRealtime = SystemClock.elapsedRealtime()
        // The first exception opens the 100 ms window; exceptions that arrive later inside the
        // window are neither stored nor thrown.
        if (target as Exception? == null) {
            target = e
            value = 100L + elapsedRealtime
        }
        // If the first exception arrives at 5000, the deadline is 5100. A call at 5050 does
        // nothing, and a call at 5120 throws the first exception with the 5120 one suppressed.
        // Clearing target lets the next exception open a new window.
        if (elapsedRealtime >= value) {
            val first = target as Exception
            if (first !== e) {
                first.addSuppressed(e)
            }
            val pending = target as Exception
            target = null
            throw pending
        }
    }

    companion object {
        /**
         * Adds [positionChange] to the accumulated offset of [detector] and returns the part beyond
         * [touchSlop], or the unspecified offset while the slop has not been passed.
         */
        @JvmStatic
        fun addPositionChange(detector: OffsetDataReader, positionChange: Long, touchSlop: Float): Long {
            // The change is folded into the stored total before the check, so slop is measured on
            // the running sum across calls.
            val total = z0.b_2.f(detector.value, positionChange)
            detector.value = total
            val result: Long
            // With no orientation, the compared distance is z0.b_2.d of the total; with an
            // orientation, only the absolute main-axis component counts.
            if ((if (detector.target as j1_2? == null) z0.b_2.d(total) else Math.abs(detector.mainAxis(total))) >= touchSlop) {
                if (detector.target as j1_2? == null) {
                    val current = detector.value
                    val slop = z0.b_2.g(touchSlop, z0.b_2.b(z0.b_2.d(current), current))
                    result = z0.b_2.e(detector.value, slop)
                } else {
                    // The main axis moves toward zero by touchSlop and the cross axis is kept. A
                    // Horizontal total of (25f, 7f) with slop 18 gives (7f, 7f), with the main
                    // component back in the upper half.
                    val mainAxis = detector.mainAxis(detector.value) - Math.signum(detector.mainAxis(detector.value)) * touchSlop
                    val current = detector.value
                    val orientation = detector.target as j1_2?
                    val horizontal = j1_2.Horizontal
                    val crossAxis = Float.fromBits((if (orientation == horizontal) current and 0xffffffffL else current shr 32).toInt())
                    if (detector.target as j1_2? == horizontal) {
                        result = (mainAxis.toRawBits().toLong() shl 32) or (crossAxis.toRawBits().toLong() and 0xffffffffL)
                    } else {
                        val crossBits = crossAxis.toRawBits().toLong()
                        result = (mainAxis.toRawBits().toLong() and 0xffffffffL) or (crossBits shl 32)
                    }
                }
            } else {
                // packed (NaN, NaN): unspecified offset
                result = 9205357640488583168L
            }
            return result
        }
    }
}
