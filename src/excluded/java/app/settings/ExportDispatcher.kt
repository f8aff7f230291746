/*
 * Implements a zero-argument function object that picks one of several calls on its bound receiver
 * by [variant]. The constructor passes its values to the superclass j_2 in the order arity, flags,
 * owner, receiver, name, signature. invoke casts the receiver to the type each variant expects, so
 * pairing a variant with the wrong receiver fails with ClassCastException. Most variants make one
 * call and return Unit. Variant 7 returns data(), 8 returns a content-capture wrapper or null, 11
 * builds an argument array, 12 returns y0.C_2.b1 of the receiver's G, and 13 walks focus nodes and
 * ends by setting manager.e to false.
 */
package app.settings

import U0.I0_2
import U0.h0_2
import android.os.Build
import android.view.View
import android.view.contentcapture.ContentCaptureSession
import androidx.lifecycle.viewModelScope
import app.backup.ExportViewModel
import app.backup.ExportViewModel2
import app.backup.HomeViewModel
import app.backup.RecordCompareViewModel
import app.backup.ResetStateAction
import java.lang.reflect.Type
import markdown.L1
import markdown.M1_2
import markdown.Q1_2
import markdown.e2_2
import s.b0_2

/** Bound function references sharing one class; [variant] selects the referenced call. */
class ExportDispatcher(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    private val variant: Int,
) : kotlin.jvm.internal.j_2(arity, flags, owner, receiver, name, signature), () -> Any? {

    /**
     * The when has no check that every variant is covered, so any unlisted variant, 14 included,
     * falls to the last branch and must receive a RecordCompareViewModel.
     */
    override fun invoke(): Any? = when (variant) {
        0 -> {
            (receiver as ExportViewModel).clearError()
            Unit
        }
        1 -> {
            val vm = receiver as ExportViewModel2
            val app = vm.application()
            // Builds a ResetStateAction from the view model and its application and passes it,
            // with viewModelScope, to F7.B_2.s.
            F7.B_2.s(vm.viewModelScope, null, ResetStateAction(vm, app, null), 3)
            Unit
        }
        // Four variants share one target, so several references resolve to startExport.
        2, 3, 4, 5 -> {
            (receiver as ExportViewModel2).startExport()
            Unit
        }
        6 -> {
            (receiver as HomeViewModel).includeState.cancel()
            Unit
        }
        7 -> (receiver as P.e_2).data()
        8 -> {
            val root = receiver as View
            val sdk = Build.VERSION.SDK_INT
            // C1.b_2.g runs only on API 30 and higher, and the lookup below only on API 29 and
            // higher, where ContentCaptureSession exists; below 29, or when no session is
            // returned, the result is null.
            if (sdk >= 30) {
                C1.b_2.g(root)
            }
            var contentCapture: Y0.a_2? = null
            if (sdk >= 29) {
                val session: ContentCaptureSession? = B1.b_2.a(root)
                if (session != null) {
                    contentCapture = Y0.a_2(session, root)
                }
            }
            contentCapture
        }
        9, 10 -> {
            (receiver as c.D_2).e()
            Unit
        }
        11 -> {
            // Argument array for a call with defaults: default values of optional
            // parameters followed by zeroed bitmask slots.
            val fn: m6.c_2 = receiver as L1
            @Suppress("UNCHECKED_CAST")
            val params = fn.parameters as List<m6.o_2>
            val size = params.size
            // A suspend function gets one extra slot, so a suspend function with 3 parameters
            // needs 4.
            val totalParams = (if (fn.isSuspend) 1 else 0) + size
            var visibleSlots: Int
            if (params.isEmpty()) {
                visibleSlots = 0
            } else {
                visibleSlots = 0
                for (p in params) {
                    // Only VALUE and CONTEXT parameters count toward the mask bits.
                    if ((p.c() == m6.n_2.VALUE || p.c() == m6.n_2.CONTEXT) && ++visibleSlots < 0) {
                        T5.o_2.m()
                        throw NullPointerException()
                    }
                }
            }
            // This rounds up to whole 32-bit masks: 0 counted parameters give 0 masks, 1 to 32
            // give 1, and 33 give 2.
            visibleSlots += 31
            val maskCount = visibleSlots / 32
            // The array holds the parameter slots, then the masks, then one trailing slot that
            // stays null.
            val args = arrayOfNulls<Any>(totalParams + maskCount + 1)
            for (p in params) {
                // A parameter passing p.F() whose type fails e2_2.i gets e2_2.f of its resolved
                // Java Type at its own index. Other parameters passing p.D() get M1_2.p of their
                // type, and the rest stay null.
                if (p.F() && !e2_2.i(p.b())) {
                    val index = p.index
                    val kType = p.b()
                    var type: Type?
                    if (kType is A7.a_2) {
                        val javaTypeProvider: Q1_2? = kType.l
                        type = if (javaTypeProvider != null) javaTypeProvider.invoke() as Type? else null
                        if (type == null) {
                            type = m6.G_2.b(kType, false)
                        }
                    } else {
                        type = m6.G_2.b(kType, false)
                    }
                    args[index] = e2_2.f(type)
                    continue
                }
                if (p.D()) {
                    args[p.index] = M1_2.p(p.b())
                }
            }
            // The masks start at index totalParams, right after the parameter slots, and each is
            // set to 0 as an Int.
            for (i in 0 until maskCount) {
                args[totalParams + i] = 0
            }
            args
        }
        12 -> y0.C_2.b1((receiver as b0_2).G)
        13 -> {
            // Pushes the current focus state to all pending focus event nodes.
            val manager = receiver as y0.i
            val focusOwner = manager.a
            val activeTarget = focusOwner.f()
            val targets = manager.c
            val events = manager.d
            // With no active target, every key selected in events is passed to W with Inactive.
            if (activeTarget == null) {
                val keys = events.b
                val metadata = events.a
                // Each metadata word covers 8 slots. A byte under 128 selects the key at index
                // i*8+j, and each byte is reached by shifting the word right 8 bits per slot.
                val lastIndex = metadata.size - 2
                if (lastIndex >= 0) {
                    var i = 0
                    while (true) {
                        var slot = metadata[i]
                        // A word that fails this mask test is skipped whole.
                        if ((slot.inv() shl 7 and slot and -0x7f7f7f7f7f7f7f80L) != -9187201950435737472L) {
                            // When i equals lastIndex, (i - lastIndex).inv() is -1 and ushr 31
                            // gives 1, so count is 7. For any earlier i the difference is
                            // negative, its inverse is non-negative and count is 8.
                            val count = 8 - ((i - lastIndex).inv() ushr 31)
                            for (j in 0 until count) {
                                if ((slot and 0xffL) < 128L) {
                                    (keys[(i shl 3) + j] as y0.g_2).W(y0.A_2.Inactive)
                                }
                                slot = slot shr 8
                            }
                            // A word scanned with fewer than 8 slots ends the walk.
                            if (count != 8) {
                                break
                            }
                        }
                        if (i == lastIndex) {
                            break
                        }
                        i++
                    }
                }
            } else if (activeTarget.y_3) {
                // This branch runs only when activeTarget.y_3 is true. An active target whose y_3
                // is false reaches the final steps without touching events.
                if (targets.c(activeTarget)) {
                    activeTarget.Z0()
                }
                val focusState = activeTarget.Y0()
                if (!activeTarget.l.y_3) {
                    R0.a_2.b("visitAncestors called on an unattached node")
                }
                // The walk starts at the target's node l and climbs through ancestor layout nodes,
                // counting nodes that carry bit 0x400. A node in events seen while the count is 0
                // or 1 gets focusState, and one seen after a second counted node gets
                // ActiveParent; each such node is then passed to events.l.
                var node: t0.p_2? = activeTarget.l
                var layoutNode: U0.H_2? = U0.l_2.y(activeTarget)
                var focusTargetCount = 0
                while (layoutNode != null) {
                    // A layout node is scanned only when the kind bits of its Q.g node share bits
                    // with 0x1400.
                    if (((layoutNode.Q.g as t0.p_2).o and 0x1400) != 0) {
                        while (node != null) {
                            val kindSet = node.n_3
                            if ((kindSet and 0x1400) != 0) {
                                if ((kindSet and 0x400) != 0) {
                                    focusTargetCount++
                                }
                                if (node is y0.g_2 && events.c(node)) {
                                    if (focusTargetCount <= 1) {
                                        node.W(focusState)
                                    } else {
                                        node.W(y0.A_2.ActiveParent)
                                    }
                                    events.l(node)
                                }
                            }
                            node = node.p_3
                        }
                    }
                    // Moving to the parent layout node restarts the scan at its Q.f node. A
                    // missing parent or a missing Q ends the walk with node set to null.
                    layoutNode = layoutNode.u()
                    if (layoutNode != null) {
                        val nodes: h0_2? = layoutNode.Q
                        if (nodes != null) {
                            node = nodes.f as I0_2
                            continue
                        }
                    }
                    node = null
                }
                // Keys still selected in events after the ancestor walk get Inactive, using the
                // same scan as the no-target branch.
                val keys = events.b
                val metadata = events.a
                val lastIndex = metadata.size - 2
                if (lastIndex >= 0) {
                    var i = 0
                    while (true) {
                        var slot = metadata[i]
                        if ((slot.inv() shl 7 and slot and -0x7f7f7f7f7f7f7f80L) != -9187201950435737472L) {
                            val count = 8 - ((i - lastIndex).inv() ushr 31)
                            for (j in 0 until count) {
                                if ((slot and 0xffL) < 128L) {
                                    (keys[(i shl 3) + j] as y0.g_2).W(y0.A_2.Inactive)
                                }
                                slot = slot shr 8
                            }
                            if (count != 8) {
                                break
                            }
                        }
                        if (i == lastIndex) {
                            break
                        }
                        i++
                    }
                }
            }
            // focusOwner.c() runs when there is no focused target or when the Y0() of focusOwner.c
            // is Inactive.
            if (focusOwner.f() == null || focusOwner.c.Y0() == y0.A_2.Inactive) {
                focusOwner.c()
            }
            targets.b()
            events.b()
            // This runs after both branches, so manager.e is false whenever variant 13 returns.
            manager.e = false
            Unit
        }
        else -> {
            (receiver as RecordCompareViewModel).compareState.cancel()
            Unit
        }
    }
}
