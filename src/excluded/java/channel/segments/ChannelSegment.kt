/*
 * Keeps each slot's element and state side by side in one atomic array, read and written through
 * index helpers. h turns an index into a slot and a side, where the upper half of the index range
 * means the sender side. It then loops over the slot's state. A waiting state is moved by
 * compare-and-set to a resumed marker, and the slot's element is cleared and the slot released. A
 * resumed state only clears the element. Interrupted-sender and BROKEN states make it read again,
 * and the other known states end the call.
 */
package channel.segments

import F7.D0_2
import java.util.concurrent.atomic.AtomicReferenceArray

internal class ChannelSegment(
    id: Long,
    prev: ChannelSegment?,
    private val owner: ChangeFlow?,
    pointers: Int,
) : K7.q_2<ChannelSegment>(id, prev, pointers) {

    // Slot i keeps its element at 2 * i and its state at 2 * i + 1.
    private val states =
        AtomicReferenceArray<Any>(SegmentConstants.SEGMENT_SIZE * 2)

    override fun g(): Int = SegmentConstants.SEGMENT_SIZE

    fun getElement(index: Int): Any? = states.get(index * 2)
    fun setElement(index: Int, value: Any?) {
        states.set(index * 2, value)
    }

    fun getState(index: Int): Any? = states.get(index * 2 + 1)
    fun setState(index: Int, value: Any?) {
        states.set(index * 2 + 1, value)
    }

    /**
     * Succeeds only if the state still equals from, so a caller that loses a race must read the
     * state again.
     */
    fun casState(index: Int, from: Any?, to: Any?): Boolean {
        return states.compareAndSet(index * 2 + 1, from, to)
    }

    /**
     * Notifies owner only for the sender side, and owner must then be non-null or the !! throws
     * NullPointerException.
     */
    fun releaseSlot(index: Int, isSenderSide: Boolean) {
        if (isSenderSide) {
            owner!!.onSlotReleased(
                n * SegmentConstants.SEGMENT_SIZE + index
            )
        }
        i()
    }

    override fun h(index: Int, context: W5.h_2) {

        // Indices from SEGMENT_SIZE on address the sender side of a slot.
        val isSenderSide = index >= SegmentConstants.SEGMENT_SIZE
        // For example, index SEGMENT_SIZE + 3 maps to slot 3 on the sender side, while index 3
        // maps to slot 3 on the receiver side.
        val realIndex =
            if (isSenderSide)
                index - SegmentConstants.SEGMENT_SIZE
            else index

        getElement(realIndex)

        while (true) {

            val state = getState(realIndex)

            when (state) {

                is D0_2,
                is DetailContentLambda -> {

                    val transitionState =
                        if (isSenderSide)
                            SegmentConstants.RESUMED_RECEIVER
                        else
                            SegmentConstants.RESUMED_SENDER

                    // A failed CAS leaves the loop to read the changed state. The release flag is
                    // the opposite side, so a receiver-side call notifies owner.
                    if (casState(realIndex, state, transitionState)) {
                        setElement(realIndex, null)
                        releaseSlot(realIndex, !isSenderSide)
                        if (isSenderSide) owner!!
                        return
                    }
                }

                SegmentConstants.RESUMED_SENDER,
                SegmentConstants.RESUMED_RECEIVER -> {
                    setElement(realIndex, null)
                    if (isSenderSide) owner!!
                    return
                }

                // These states make the loop read the state again until it changes.
                SegmentConstants.INTERRUPTED_SENDER,
                SegmentConstants.BROKEN -> {
                    continue
                }

                SegmentConstants.INTERRUPTED_RECEIVER,
                SegmentConstants.DONE -> {
                    return
                }

                SegmentConstants.TERMINATED -> return

                else -> error("unexpected state: $state")
            }
        }
    }
}
