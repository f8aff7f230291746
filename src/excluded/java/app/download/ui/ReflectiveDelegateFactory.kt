/*
 * Runs one of five actions chosen by id, with the four constructor slots cast to a different type
 * in each branch. Id 0 clears focus if a focus manager is present, records the search query in
 * history and pushes the chosen result's record. Ids 1 and 2 take a signature string from state
 * and pass it to T0_2.l.b. On a non-null result they parse its first group as an int; otherwise,
 * for a class without the Kotlin Metadata annotation, they first try a static field named after
 * the callable reference. Id 3 and all other ids skip both steps and branch only on whether the
 * state is an X0.
 */
package app.download.ui

import app.backup.RecordHistoryViewModel
import app.backup.SearchViewModel
import app.search.SearchResultItem
import java.lang.reflect.Modifier
import kotlin.jvm.internal.CallableReference
import markdown.H0_2
import markdown.L1
import markdown.T0_2
import markdown.X0
import markdown.g1_2
import markdown.h0_2
import markdown.i1_2
import markdown.p0_2
import markdown.w1_2
import markdown.x0_2
import markdown.z1_2
import V0.R0_2
import V0.r0_2

/**
 * 合并的无参 lambda，按 id 分派：0 点击搜索结果（收起焦点、记搜索历史、记录浏览），
 * 其余为按签名构造属性访问器。
 */
internal class ReflectiveDelegateFactory(
    val state: Any?,
    val viewModel: Any?,
    val uri: Any?,
    val item: Any?,
    val id: Int
) : () -> Any? {
    /**
     * Any id other than 0 to 3, including negatives, reaches the else branch. A slot holding the
     * wrong type for its branch throws ClassCastException.
     */
    override fun invoke(): Any? {
        when (id) {
            0 -> {
                // A null focus manager only skips clearing focus.
                val fm = state as R0_2?
                if (fm != null) {
                    (fm as r0_2).a()
                }
                // This local shadows the property, so every later viewModel in this branch means
                // the cast SearchViewModel.
                val viewModel = viewModel as SearchViewModel
                // The current query text is recorded before the record is pushed.
                viewModel.addToHistory(viewModel.queryState.value)
                // In this branch item must be a SearchResultItem, and the slot named uri holds the
                // RecordHistoryViewModel.
                val record = (item as SearchResultItem).record
                (uri as RecordHistoryViewModel).push(record)
                // Only this branch returns Unit; the other branches return an L1 or the value of
                // an early return.
                return Unit
            }

            1 -> {
                val funName = state as String
                // On a match, group 1 is parsed as an int; a non-numeric group throws
                // NumberFormatException.
                val match = T0_2.l.b(funName)
                val impl = viewModel as T0_2
                val result: L1
                if (match != null) {
                    // For example, if group 1 is "12", H receives 12 together with the unchanged
                    // signature string.
                    result = impl.H(Integer.parseInt((match.a() as C7.i).get(1) as String), funName)
                } else {
                    // Here the uri slot holds the callable reference; its name drives the field
                    // lookup and its boundReceiver is passed to every builder below.
                    val reference: CallableReference = uri as B.p_2
                    // 非 Kotlin 类：优先取同名静态字段
                    if (impl is p6.R0_2 && impl.m.getAnnotation(Metadata::class.java) == null) {
                        // Any exception from the lookup is caught. Only the exact getEntries
                        // signature returns early; every other failure falls through to the name
                        // path.
                        try {
                            val field = impl.K(reference.name)
                            // A field that is not static also falls through, exactly like a failed
                            // lookup.
                            if (Modifier.isStatic(field.modifiers)) {
                                return x0_2(impl, field, reference.boundReceiver, H0_2.j)
                            }
                        } catch (e: Exception) {
                            if (funName == "getEntries()Lkotlin/enums/EnumEntries;") {
                                return h0_2(impl)
                            }
                        }
                    }
                    // The item slot holds the name, which is passed with the signature to both M
                    // and H_2.
                    val name = item as String
                    if (impl is X0) {
                        val descriptor = impl.M(name, funName)
                        result = w1_2(impl, funName, reference.boundReceiver, descriptor, H0_2.j)
                    } else {
                        result = markdown.H_2(impl, name, funName, reference.boundReceiver)
                    }
                }
                return result
            }

            2 -> {
                val funName = state as String
                // This branch matches id 1 except for the reference cast, the builders it calls
                // and the missing getEntries case.
                val match = T0_2.l.b(funName)
                val impl = viewModel as T0_2
                val result: L1
                if (match != null) {
                    result = impl.H(Integer.parseInt((match.a() as C7.i).get(1) as String), funName)
                } else {
                    val reference: CallableReference = uri as Z.d0_2
                    // 非 Kotlin 类：优先取同名静态字段
                    if (impl is p6.R0_2 && impl.m.getAnnotation(Metadata::class.java) == null) {
                        // As with id 1, a failed field lookup falls back to the descriptor or
                        // name path.
                        try {
                            val field = impl.K(reference.name)
                            if (Modifier.isStatic(field.modifiers)) {
                                return p0_2(impl, field, reference.boundReceiver, H0_2.j)
                            }
                        } catch (e: Exception) {
                        }
                    }
                    val name = item as String
                    if (impl is X0) {
                        val descriptor = impl.M(name, funName)
                        result = g1_2(impl, funName, reference.boundReceiver, descriptor, H0_2.j)
                    } else {
                        result = p6.o_2(impl, name, funName, reference.boundReceiver)
                    }
                }
                return result
            }

            3 -> {
                // The slots shift meaning here: state holds the T0_2, viewModel the name, uri the
                // signature and item the reference.
                val descriptor = state as T0_2
                val name = viewModel as String
                val signature = uri as String
                val reference: CallableReference = item as kotlin.jvm.internal.s_2
                val result: L1
                // Ids 3 and above skip the static-field lookup and go straight to the descriptor
                // or name path.
                if (descriptor is X0) {
                    val functionDescriptor = descriptor.M(name, signature)
                    result = z1_2(descriptor, signature, reference.boundReceiver, functionDescriptor, H0_2.j)
                } else {
                    result = markdown.K_2(descriptor, name, signature, reference.boundReceiver)
                }
                return result
            }

            else -> {
                // This branch uses the same slot layout as id 3, but casts the reference to
                // kotlin.jvm.internal.p_2 and calls i1_2 or q_2.
                val descriptor = state as T0_2
                val name = viewModel as String
                val signature = uri as String
                val reference: CallableReference = item as kotlin.jvm.internal.p_2
                val result: L1
                if (descriptor is X0) {
                    val functionDescriptor = descriptor.M(name, signature)
                    result = i1_2(descriptor, signature, reference.boundReceiver, functionDescriptor, H0_2.j)
                } else {
                    result = p6.q_2(descriptor, name, signature, reference.boundReceiver)
                }
                return result
            }
        }
    }
}
