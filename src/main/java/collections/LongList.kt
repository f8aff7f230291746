package collections

/**
 * Growable list of primitive longs.
 */
class LongList {
    /**
     * Count of used slots; elements may have more capacity than this.
     */
    var size: Int = 0
    lateinit var elements: LongArray

    constructor() {
        elements = LongArray(32)
    }

    // Leaves the backing array unset.
    constructor(marker: Int)

    fun add(value: Long) {
        if (size == elements.size) {
            // Doubles capacity when full, e.g. 32 slots grow to 64.
            elements = elements.copyOf(size * 2)
        }
        elements[size++] = value
    }

    /**
     * Linear scan, so a value already present leaves the list unchanged.
     */
    fun addIfAbsent(value: Long) {
        val length = size
        var i = 0
        while (i < length) {
            if (elements[i] == value) return
            i++
        }
        val index = size
        if (index >= elements.size) {
            elements = elements.copyOf(maxOf(index + 1, elements.size * 2))
        }
        elements[index] = value
        if (index >= size) {
            size = index + 1
        }
    }

    operator fun get(index: Int): Long {
        // Checked against size, not capacity, so spare slots are never read.
        if (index < 0 || index >= size) {
            throw IndexOutOfBoundsException("Invalid index $index, size is $size")
        }
        return elements[index]
    }

    fun removeAt(index: Int) {
        // An index at or past size is ignored; later elements shift left by one.
        if (index < size) {
            for (i in index until size - 1) {
                elements[i] = elements[i + 1]
            }
            size--
        }
    }
}
