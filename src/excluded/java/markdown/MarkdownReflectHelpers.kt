package markdown

import app.stats.e3
import markdown.K1_2
import markdown.L1
import markdown.P1_2
import kotlin.jvm.internal.CallableReference
import kotlin.reflect.KParameter
import kotlin.reflect.KType
import kotlin.reflect.jvm.jvmErasure

// Library helpers (kotlin-reflect callable references, a lazy-list size average) that stood at the
// end of MarkdownRenderer.kt. Nothing calls them, and they read obfuscated library internals.

fun defaultEmptyArray(type: KType): Any {
    // The KType is erased to its JVM class.
    val jClass = type.jvmErasure.java
    if (!jClass.isArray) {
        // A non-array type throws instead of returning a value.
        throw F7.A_2(
            "Cannot instantiate the default empty array of type " + jClass.simpleName +
                ", because it is not an array type"
        )
    }
    // This returns a zero-length array of the component type; IntArray gives int[0].
    return java.lang.reflect.Array.newInstance(jClass.componentType, 0)
}

/** 返回绑定的接收者；若接收者参数是内联类类型，则先拆箱。 */
fun K1_2.unboxedBoundReceiver(): Any? {
    val receiver = q()
    // When the function is a P1_2 and e3.f is true, the receiver is returned without unboxing.
    if (this is P1_2 && e3.f(this)) {
        return receiver
    }
    // singleOrNull gives null when there are zero or several non-value parameters. In that case
    // the receiver is returned unchanged.
    val receiverParameter = j().singleOrNull { it.kind != KParameter.Kind.VALUE }
    val type = receiverParameter?.type
    if (type != null) {
        val inlineClass = e3.g(type)
        if (inlineClass != null) {
            // The receiver is passed through the function from e3.c before it is returned.
            return e3.c(inlineClass, this).invoke(receiver)
        }
    }
    return receiver
}

fun K1_2.isAnnotationConstructor(): Boolean {
    return isConstructor() && C().x().isAnnotation
}

fun K1_2.isBound(): Boolean {
    // NO_RECEIVER is the CallableReference sentinel for an unbound reference.
    return q() != CallableReference.NO_RECEIVER
}

fun K1_2.isConstructor(): Boolean {
    // "<init>" is the JVM name for constructors.
    return name == "<init>"
}

fun K1_2.withoutBoundReceiver(): K1_2 {
    // A reference that is not bound is returned as it is.
    return if (isBound()) y(C(), (this as L1).l) else this
}

/** 可见项的平均尺寸加上间距。 */
fun averageItemSize(layoutInfo: B.v_2): Int {
    val items = layoutInfo.k as List<*>
    // An empty layout returns 0 without adding spacing.
    if (items.isEmpty()) {
        return 0
    }
    var total = 0
    for (i in 0 until items.size) {
        total += (items[i] as B.w_2).m
    }
    // Integer division truncates. Sizes 100, 101 and 102 with spacing 8 give 303 / 3 + 8 = 109.
    return total / items.size + layoutInfo.q
}
