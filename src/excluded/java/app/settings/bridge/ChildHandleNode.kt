/*
 * A self-removing handler node attached to a JobSupport, built on a lock-free linked list node.
 * dispose loops on the job's atomic state: if that state is an Incomplete with a node list, it
 * unlinks this node; if the state is this node alone, it swaps in the empty state. Subclasses
 * supply the cancellation query and the child-cancelled callback.
 */
package app.settings.bridge

import kotlinx.coroutines.internal.LockFreeLinkedListNode
import kotlinx.coroutines.internal.Removed

abstract class ChildHandleNode : LockFreeLinkedListNode(), ChildHandle, Incomplete {
    /**
     * Must be assigned before dispose or toString, or the lateinit access throws.
     */
    lateinit var job: JobSupport

    final override fun dispose() {
        val job = this.job
        while (true) {
            val state = JobSupport.stateUpdater.get(job)
            if (state !is ChildHandleNode) {
                if (state is Incomplete && state.getList() != null) {
                    // Unlink this node from the job's node list.
                    while (true) {
                        val next = LockFreeLinkedListNode.l.get(this)
                        // Already holding a Removed value means another dispose got there first.
                        if (next is Removed) {
                            next.ref
                            return
                        }
                        if (next === this) {
                            return
                        }
                        next as LockFreeLinkedListNode
                        // Reuses a Removed wrapper already stored on next and creates one only if
                        // none exists.
                        var removedRef = LockFreeLinkedListNode.n.get(next) as Removed?
                        if (removedRef == null) {
                            removedRef = Removed(next)
                            LockFreeLinkedListNode.n.set(next, removedRef)
                        }
                        do {
                            // On CAS failure, retry only while the field still holds next;
                            // otherwise the enclosing loop rereads it.
                            if (LockFreeLinkedListNode.l.compareAndSet(this, next, removedRef)) {
                                next.f()
                                return
                            }
                        } while (LockFreeLinkedListNode.l.get(this) === next)
                    }
                }
                return
            }
            // Some other single handler occupies the state, so this node is not attached.
            if (state !== this) {
                return
            }
            // This node is the job's only handler: reset the job to the empty state.
            val emptyState = JobHelpers.emptyState
            do {
                if (JobSupport.stateUpdater.compareAndSet(job, state, emptyState)) {
                    return
                }
            } while (JobSupport.stateUpdater.get(job) === state)
        }
    }

    final override fun isActive(): Boolean = true

    /**
     * A null list means a state holding only this node takes the single-handler branch of dispose.
     */
    final override fun getList(): NodeList? = null

    open fun getParent(): ContinuationHandle? = this.job

    abstract fun isCancelling(): Boolean

    abstract fun onChildCancelled(cause: Throwable?)

    final override fun toString(): String {
        val name: String = this.javaClass.simpleName
        val address: String = JobHelpers.hexAddress(this)

        // Produces, for example, "Name@1a2b[job@3c4d]".
        return "$name@$address[job@${JobHelpers.hexAddress(this.job)}]"
    }
}
