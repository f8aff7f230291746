/*
 * Builds two pieces of Compose UI, each driven by an explicit composer and bitmask change flags.
 * LazyItemList turns changed, changed1 and defaults into dirty masks and may skip the body.
 * Otherwise it caches an item provider, semantics state, a scope and a measure policy in composer
 * slots, chains modifiers from the list state and hands everything to one layout call. AppView
 * keeps a url-keyed reload counter and menu flag, a keyed group with loading, error and aspect
 * state plus a muted player, and binds that player to the lifecycle owner. It then shows either an
 * error column with reload and link buttons or a player box with a loading indicator, followed by
 * menu content; both functions end by registering a restart lambda built from their arguments.
 */
package app.gif.ui

import A0.E_2
import B.G_2
import F7.y_2
import V0.q0_2
import Y.P4
import Y.p2
import Y.s2_2
import Y.w3_2
import actions.StateAction
import android.content.Context
import androidx.compose.foundation.lazy.layout.I_2
import androidx.compose.foundation.lazy.layout.Z_2
import androidx.compose.foundation.lazy.layout.n0_2
import androidx.compose.runtime.H_2
import androidx.compose.runtime.Y0_2
import androidx.compose.runtime.a0_2
import androidx.compose.runtime.c_2
import androidx.compose.runtime.j_2
import androidx.compose.runtime.p_2
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import androidx.lifecycle.u_2
import callbacks.CallbackAction
import callbacks.PlayerLifecycleBinding
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.I5_2
import g6.k_2
import gifview.GifButtonLabels
import gifview.PlayerViewLambda
import h2.A_2
import h2.m_2
import m6.s_2
import menus.GifMenuContent
import s.t
import t0.g_2
import t0.h_2
import t0.q_2
import v.G0_2
import v.j1_2
import z.f_2
import z.i
import z.p0_2
import z.t0_2
import z.y0_2

@JvmField
var appContext: Context? = null

@JvmField
var storedFlag: Boolean? = null

// Lazy list layout: item provider, semantics state and measure policy are cached in the composition.
fun LazyItemList(
    modifier: q_2,
    state: G_2,
    contentPadding: p0_2,
    isVertical: Boolean,
    flingBehavior: G0_2,
    userScrollEnabled: Boolean,
    overscroll: t,
    horizontalAlignment: g_2?,
    verticalArrangement: i?,
    verticalAlignment: h_2?,
    horizontalArrangement: f_2?,
    content: k_2,
    composer: H_2,
    changed: Int,
    changed1: Int,
    defaults: Int
) {
    composer.Z(924924659)
    var dirty: Int
    // Each parameter owns a three-bit slot in changed, and the slots step up by a factor of 8.
    // When the caller left a slot zero, this code fills it from composer.f: the higher value when
    // f returns true, the lower when false. Example: changed = 0 and f(modifier) true gives dirty
    // = 4; if f is false, dirty = 2.
    if ((changed and 6) == 0) {
        dirty = (if (composer.f(modifier)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composer.f(state)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composer.f(contentPadding)) 256 else 128)
    }
    // 1024 is the lower value of the fourth slot (0xc00), and it is reused for content's slot in
    // dirty1 below.
    val unchangedBit = 1024
    // This slot is filled from composer.g on the constant false, not from a parameter, so the
    // caller cannot vary it.
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (composer.g(false)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (composer.g(isVertical)) 16384 else 8192)
    }
    if ((0x30000 and changed) == 0) {
        dirty = dirty or (if (composer.f(flingBehavior)) 131072 else 65536)
    }
    if ((changed and 0x180000) == 0) {
        dirty = dirty or (if (composer.g(userScrollEnabled)) 1048576 else 524288)
    }
    if ((changed and 0xc00000) == 0) {
        dirty = dirty or (if (composer.f(overscroll)) 8388608 else 4194304)
    }
    // This slot is set to its lower value without reading any argument, and the mask 0xf1ffffff
    // removes it again further down.
    if ((changed and 0x6000000) == 0) {
        dirty = dirty or 0x2000000
    }
    // Bit 0x200 of defaults marks horizontalAlignment as defaulted. Its slot is then forced to
    // 0x30000000 (both bits), and the value becomes null in the body.
    val horizontalAlignmentDefault = defaults and 0x200
    if (horizontalAlignmentDefault != 0) {
        dirty = dirty or 0x30000000
    } else if ((changed and 0x30000000) == 0) {
        dirty = dirty or (if (composer.f(horizontalAlignment)) 536870912 else 268435456)
    }
    val verticalArrangementDefault = defaults and 0x400
    var dirty1: Int
    // dirty1 holds the slots of the last four parameters in order: verticalArrangement (6),
    // verticalAlignment (0x30), horizontalArrangement (0x180) and content (0xc00). The defaults
    // bits 0x400, 0x800 and 0x1000 force their slots full in the same way.
    if (verticalArrangementDefault != 0) {
        dirty1 = changed1 or 6
    } else if ((changed1 and 6) == 0) {
        dirty1 = changed1 or (if (composer.f(verticalArrangement)) 4 else 2)
    } else {
        dirty1 = changed1
    }
    val verticalAlignmentDefault = defaults and 0x800
    if (verticalAlignmentDefault != 0) {
        dirty1 = dirty1 or 0x30
    } else if ((changed1 and 0x30) == 0) {
        dirty1 = dirty1 or (if (composer.f(verticalAlignment)) 32 else 16)
    }
    val horizontalArrangementDefault = defaults and 0x1000
    if (horizontalArrangementDefault != 0) {
        dirty1 = dirty1 or 0x180
    } else if ((changed1 and 0x180) == 0) {
        dirty1 = dirty1 or (if (composer.f(horizontalArrangement)) 256 else 128)
    }
    if ((changed1 and 0xc00) == 0) {
        dirty1 = dirty1 or (if (composer.h(content)) 2048 else unchangedBit)
    }
    val resolvedHorizontalArrangement: f_2?
    val resolvedVerticalArrangement: i?
    val resolvedVerticalAlignment: h_2?
    val resolvedHorizontalAlignment: g_2?
    if (composer.O(dirty and 1, (dirty and 0x12492493) != 306783378 || (dirty1 and 0x493) != 1170)) {
        composer.T()
        val maskedDirty: Int
        val horizontalAlignmentValue: g_2?
        val verticalAlignmentValue: h_2?
        val horizontalArrangementValue: f_2?
        val verticalArrangementValue: i?
        if ((changed and 1) != 0 && !composer.x()) {
            composer.R()
            maskedDirty = dirty and 0xf1ffffff.toInt()
            horizontalAlignmentValue = horizontalAlignment
            verticalArrangementValue = verticalArrangement
            verticalAlignmentValue = verticalAlignment
            horizontalArrangementValue = horizontalArrangement
        } else {
            maskedDirty = dirty and 0xf1ffffff.toInt()
            if (horizontalAlignmentDefault != 0) {
                horizontalAlignmentValue = null
            } else {
                horizontalAlignmentValue = horizontalAlignment
            }
            if (verticalArrangementDefault != 0) {
                verticalArrangementValue = null
            } else {
                verticalArrangementValue = verticalArrangement
            }
            if (verticalAlignmentDefault != 0) {
                verticalAlignmentValue = null
            } else {
                verticalAlignmentValue = verticalAlignment
            }
            if (horizontalArrangementDefault != 0) {
                horizontalArrangementValue = null
            } else {
                horizontalArrangementValue = horizontalArrangement
            }
        }
        composer.q()
        // Shifting by 3 moves the state slot (bits 4-5) down to bits 1-2, so the same slot test
        // can be written against 6 and 4.
        val shifted3 = maskedDirty shr 3
        val stateBits = shifted3 and 0xe
        val contentBits = ((dirty1 shr 6) and 0x70) or stateBits
        val latestContent = p_2.E(content, composer)
        // Slot rule, also used below: a slot value of 4 forces a rebuild. A value of 0, or any
        // value with bit 3 set, makes (s xor 6) > 4 true and leaves the decision to
        // composer.f(state). Values 2 and 6 never rebuild. Only the state slot is tested here,
        // because content sits at 0x30 and is masked away by 0xe.
        val providerChanged = (((contentBits and 0xe) xor 6) > 4 && composer.f(state)) || (contentBits and 6) == 4
        var itemProviderValue = composer.L()
        val empty = j_2.a
        // The provider is rebuilt on a flagged change or when the slot holds the empty marker
        // j_2.a, as on the first pass. It is stored with composer.i0 so that later passes read it
        // back through composer.L.
        if (providerChanged || itemProviderValue == empty) {
            val itemScope = B.c_2()
            // Both itemScope fields start from p_2.w(Int.MAX_VALUE) before the scope is captured
            // by the provider state.
            itemScope.a = p_2.w(Int.MAX_VALUE)
            itemScope.b = p_2.w(Int.MAX_VALUE)
            val stateClass = Y0_2::class.java
            val mutationPolicy = c_2.p
            val intervalContentState = p_2.p(mutationPolicy, B.n_2(0, latestContent))
            val itemProviderState = p_2.p(mutationPolicy, B.o_2(intervalContentState, state, itemScope, 0))
            // The provider wraps itemProviderState together with Y0_2's class and the getter name
            // strings. intervalContentState feeds the current content lambda into that state.
            itemProviderValue = B.p_2(0, 0, stateClass, itemProviderState, "value", "getValue()Ljava/lang/Object;")
            composer.i0(itemProviderValue)
        }
        val itemProvider = itemProviderValue as s_2
        val shifted9 = maskedDirty shr 9
        // This combines the state slot (bits 1-3) with the isVertical slot, which moves from bits
        // 13-14 to bits 4-5 through the shift by 9.
        val semanticBits = stateBits or (shifted9 and 0x70)
        val semanticStateChanged = (((semanticBits and 0xe) xor 6) > 4 && composer.f(state)) || (semanticBits and 6) == 4
        // This is the same slot rule at the second position: a value of 32 forces a change, and
        // values 16 and 48 never cause one. Either slot flagging a change rebuilds the semantics
        // state from state and isVertical.
        val semanticChanged = ((((semanticBits and 0x70) xor 0x30) > 32 && composer.g(isVertical)) || (semanticBits and 0x30) == 32) or semanticStateChanged
        var semanticStateValue = composer.L()
        if (semanticChanged || semanticStateValue == empty) {
            semanticStateValue = B.e_2(state, isVertical)
            composer.i0(semanticStateValue)
        }
        val semanticState = semanticStateValue as Z_2
        // Built only when the slot is empty, so the same scope object serves every later pass for
        // as long as this slot lives.
        var scopeValue = composer.L()
        if (scopeValue == empty) {
            scopeValue = p_2.n(composer)
            composer.i0(scopeValue)
        }
        val coroutineScope = scopeValue as y_2
        val graphicsContext = composer.j(q0_2.g) as E_2
        val itemPlacement: androidx.compose.foundation.lazy.layout.h_2?
        if (!(composer.j(q0_2.y) as Boolean)) {
            itemPlacement = n0_2.a
        } else {
            itemPlacement = null
        }
        // policyBits repacks the slots that matter to the measure policy into one word. It keeps
        // state, contentPadding, the constant slot and isVertical from maskedDirty (0xfff0). It
        // adds horizontalAlignment (bits 28-30 shifted to 19-21), verticalAlignment (dirty1 0x30
        // shifted to 22-24), horizontalArrangement (0x180 shifted to 25-27) and
        // verticalArrangement (bits 1-3 shifted to 28-30).
        val shifted18 = dirty1 shl 18
        val policyBits = (maskedDirty and 0xfff0) or (shifted9 and 0x380000) or (shifted18 and 0x1c00000) or
            (shifted18 and 0xe000000) or ((dirty1 shl 27) and 0x70000000)
        // Each term applies the slot rule to one slot of policyBits. composer.d(0) is ORed in
        // unconditionally, so it is always evaluated.
        val measureInputsChanged = ((((policyBits and 0x70) xor 0x30) > 32 && composer.f(state)) || (policyBits and 0x30) == 32) or
            ((((policyBits and 0x380) xor 0x180) > 256 && composer.f(contentPadding)) || (policyBits and 0x180) == 256) or
            ((((policyBits and 0x1c00) xor 0xc00) > 2048 && composer.g(false)) || (policyBits and 0xc00) == 2048) or
            ((((0xe000 and policyBits) xor 0x6000) > 16384 && composer.g(isVertical)) || (policyBits and 0x6000) == 16384) or composer.d(0) or
            ((((policyBits and 0x380000) xor 0x180000) > 1048576 && composer.f(horizontalAlignmentValue)) || (policyBits and 0x180000) == 1048576) or
            ((((policyBits and 0x1c00000) xor 0xc00000) > 8388608 && composer.f(verticalAlignmentValue)) || (policyBits and 0xc00000) == 8388608) or
            ((((policyBits and 0xe000000) xor 0x6000000) > 67108864 && composer.f(horizontalArrangementValue)) || (policyBits and 0x6000000) == 67108864)
        val arrangementChanged: Boolean
        // This is the slot rule for verticalArrangement, written in negated form. Example: a slot
        // value of 536870912 (4 at this position) makes arrangementChanged true without asking
        // composer.f.
        if ((((0x70000000 and policyBits) xor 0x30000000) <= 536870912 || !composer.f(verticalArrangementValue)) && (policyBits and 0x30000000) != 536870912) {
            arrangementChanged = false
        } else {
            arrangementChanged = true
        }
        // Besides the parameter slots, the graphics context and itemPlacement are compared
        // directly with composer.f, because they have no caller slot.
        val policyChanged = arrangementChanged or measureInputsChanged or composer.f(graphicsContext) or composer.f(itemPlacement)
        var measurePolicyValue = composer.L()
        // Both branches assign the same resolved values; only the else branch builds and stores a
        // new measure policy.
        if (!policyChanged && measurePolicyValue != empty) {
            resolvedVerticalArrangement = verticalArrangementValue
            resolvedHorizontalArrangement = horizontalArrangementValue
            resolvedVerticalAlignment = verticalAlignmentValue
            resolvedHorizontalAlignment = horizontalAlignmentValue
        } else {
            resolvedVerticalArrangement = verticalArrangementValue
            resolvedHorizontalArrangement = horizontalArrangementValue
            resolvedHorizontalAlignment = horizontalAlignmentValue
            resolvedVerticalAlignment = verticalAlignmentValue
            val newPolicy = B.t(
                state, isVertical, contentPadding, itemProvider, resolvedVerticalArrangement, resolvedHorizontalArrangement,
                coroutineScope, graphicsContext, itemPlacement, resolvedHorizontalAlignment, resolvedVerticalAlignment
            )
            composer.i0(newPolicy)
            measurePolicyValue = newPolicy
        }
        val measurePolicy = measurePolicyValue as I_2
        // orientation is passed to the semantics, beyond-bounds and scrolling modifiers below.
        val orientation = if (isVertical) j1_2.Vertical else j1_2.Horizontal
        val beyondBoundsModifier: q_2
        // Each branch opens its own composer.X group and closes it with composer.p(false), so the
        // slot layout differs between enabled and disabled scrolling. When scrolling is disabled,
        // the plain t0.n_2.a modifier is used.
        if (userScrollEnabled) {
            composer.X(-2077147368)
            // This uses the slot rule on the state slot again, plus an unconditional
            // composer.d(0).
            val beyondBoundsChanged = ((((shifted3 and 0xe) xor 6) > 4 && composer.f(state)) || (shifted3 and 6) == 4) or composer.d(0)
            var beyondBoundsValue = composer.L()
            if (beyondBoundsChanged || beyondBoundsValue == empty) {
                beyondBoundsValue = B.f_2(state)
                composer.i0(beyondBoundsValue)
            }
            // The cached beyond-bounds object is combined with state.p and orientation into a
            // modifier.
            beyondBoundsModifier = androidx.compose.foundation.lazy.layout.s_2.m(beyondBoundsValue as B.f_2, state.p, orientation)
            composer.p(false)
        } else {
            composer.X(-2076718545)
            composer.p(false)
            beyondBoundsModifier = t0.n_2.a
        }
        // Modifiers are chained from the inside out. First come the caller's modifier plus state.m
        // and state.n. Then the semantics modifier with provider, semanticState, orientation and
        // userScrollEnabled, then the beyond-bounds modifier, then s_2.n with state.o. Last is the
        // scroll modifier with state, orientation, overscroll, userScrollEnabled, flingBehavior
        // and state.g. The layout call also gets state.q and the cached measure policy.
        androidx.compose.foundation.lazy.layout.s_2.a(
            itemProvider,
            s.y_2.q(
                androidx.compose.foundation.lazy.layout.s_2.n(
                    androidx.compose.foundation.lazy.layout.s_2.o(
                        modifier.d(state.m).d(state.n), itemProvider, semanticState, orientation, userScrollEnabled
                    ).d(beyondBoundsModifier),
                    state.o
                ),
                state, orientation, overscroll, userScrollEnabled, flingBehavior, state.g, null
            ),
            state.q, measurePolicy, composer, 0
        )
    } else {
        // On the skipped path the raw parameters become the resolved values, so defaulted ones are
        // not replaced by null here.
        composer.R()
        resolvedHorizontalAlignment = horizontalAlignment
        resolvedVerticalArrangement = verticalArrangement
        resolvedVerticalAlignment = verticalAlignment
        resolvedHorizontalArrangement = horizontalArrangement
    }
    // When composer.r() returns a restart scope, its d field receives a lambda holding the
    // resolved values together with the original changed, changed1 and defaults words.
    val restartScope = composer.r()
    if (restartScope != null) {
        restartScope.d = B.q_2(
            modifier, state, contentPadding, isVertical, flingBehavior, userScrollEnabled, overscroll,
            resolvedHorizontalAlignment, resolvedVerticalArrangement, resolvedVerticalAlignment, resolvedHorizontalArrangement,
            content, changed, changed1, defaults
        )
    }
}

/**
 * Takes url in slot 6 and onLinkClick in slot 0x30. All state lives in composer slots, and the
 * displayed branch depends on hasError.
 */
fun AppView(url: String, onLinkClick: k_2, composer: H_2, changed: Int) {
    composer.Z(976824457)
    val urlDirty: Int
    // This uses the same slot scheme as LazyItemList: an empty slot is filled from
    // composer.f(url), and onLinkClick's slot is filled from composer.h.
    if ((changed and 6) == 0) {
        urlDirty = changed or (if (composer.f(url)) 4 else 2)
    } else {
        urlDirty = changed
    }
    val dirty = if ((changed and 0x30) == 0) urlDirty or (if (composer.h(onLinkClick)) 32 else 16) else urlDirty
    // The body is skipped only when (dirty & 0x13) == 18, meaning both slots sit at their lower
    // values and bit 0 is clear, and composer.z() also agrees. Example: dirty = 2|16 = 18.
    if ((dirty and 0x13) == 18 && composer.z()) {
        composer.R()
    } else {
        val context = composer.j(AndroidCompositionLocals_androidKt.b) as Context
        val lifecycleOwner = composer.j(AndroidCompositionLocals_androidKt.getLocalLifecycleOwner()) as u_2
        composer.X(-90292808)
        val urlBits = dirty and 0xe
        // When url's slot reads exactly 4, a new counter starting at 0 replaces the stored one. A
        // new menu flag set to false likewise replaces the stored flag below.
        val reloadKeyInvalid = urlBits == 4
        var reloadKeyValue = composer.L()
        val empty = j_2.a
        if (reloadKeyInvalid || reloadKeyValue == empty) {
            reloadKeyValue = p_2.z(0)
            composer.i0(reloadKeyValue)
        }
        val reloadKey = reloadKeyValue as a0_2
        composer.p(false)
        composer.X(-90291012)
        val menuInvalid = urlBits == 4
        var menuValue = composer.L()
        if (menuInvalid || menuValue == empty) {
            menuValue = p_2.z(false)
            composer.i0(menuValue)
        }
        val menuVisible = menuValue as a0_2
        composer.p(false)
        // Player state below is keyed on the url, the lifecycle owner and the reload counter.
        composer.V(-90285277, composer.C(composer.C(url, lifecycleOwner), (reloadKey.value as Number).toInt()))
        // The group key includes the counter's current value. Slots inside this group are filled
        // only when empty, so in a fresh group isLoading starts true, hasError false and
        // aspectRatio at 1.7777778f (16/9), and a new player is built.
        composer.X(-90287722)
        var loadingValue = composer.L()
        if (loadingValue == empty) {
            loadingValue = p_2.z(true)
            composer.i0(loadingValue)
        }
        val isLoading = loadingValue as a0_2
        var errorValue = I5_2.g(-90285929, composer, false)
        if (errorValue == empty) {
            errorValue = p_2.z(false)
            composer.i0(errorValue)
        }
        val hasError = errorValue as a0_2
        var aspectRatioValue = I5_2.g(-90283942, composer, false)
        if (aspectRatioValue == empty) {
            aspectRatioValue = p_2.z(1.7777778f)
            composer.i0(aspectRatioValue)
        }
        val aspectRatio = aspectRatioValue as a0_2
        var playerValue = I5_2.g(-90281903, composer, false)
        if (playerValue == empty) {
            // Muted player that repeats the current item.
            val builder = m_2(context.applicationContext)
            d2.a_2.i(!builder.p)
            builder.p = true
            val exoPlayer = A_2(builder)
            exoPlayer.U0()
            val volume = d2.u_2.f(0.0f, 0.0f, 1.0f)
            val currentVolume = exoPlayer.d0
            val listeners = exoPlayer.v
            // The volume is written, passed to N0 as I.f * volume and reported to listeners with
            // code 22 only when it differs from the stored d0, so an equal value sends nothing.
            if (currentVolume != volume) {
                exoPlayer.d0 = volume
                exoPlayer.N0(1, 2, exoPlayer.I.f * volume)
                listeners.e(22, h2.o_2(volume))
            }
            exoPlayer.U0()
            // The same guard applies here: only when M is not already 1 does the code post message
            // 11 with argument 1 through the handler, queue listener event 8, call Q0 and then
            // flush the listeners with b().
            if (exoPlayer.M != 1) {
                exoPlayer.M = 1
                val handler = exoPlayer.u.s
                val message = d2.s_2.b()
                message.a = handler.a.obtainMessage(11, 1, 0)
                message.b()
                listeners.c(8, com.google.gson.internal.a_2(20))
                exoPlayer.Q0()
                listeners.b()
            }
            // The player is stored in the keyed group's slot, so exactly one player exists per
            // url, lifecycle owner and counter combination.
            composer.i0(exoPlayer)
            playerValue = exoPlayer
        }
        val player = playerValue as h2.n_2
        composer.p(false)
        composer.X(-90272787)
        // The binding is rebuilt when composer.h reports a new lifecycle owner or player, or when
        // url's slot is 4. It receives the loading, aspect and error holders together with url.
        val effectChanged = composer.h(lifecycleOwner) or (urlBits == 4) or composer.h(player)
        var effectValue = composer.L()
        if (effectChanged || effectValue == empty) {
            val binding = PlayerLifecycleBinding(lifecycleOwner, player, url, isLoading, aspectRatio, hasError)
            composer.i0(binding)
            effectValue = binding
        }
        val lifecycleEffect = effectValue as k_2
        composer.p(false)
        p_2.d(player, lifecycleOwner, lifecycleEffect, composer)
        val baseModifier = t0.n_2.a
        val fullWidth = y0_2.d(baseModifier, 1.0f)
        composer.X(-90217144)
        // menuAction wraps menuVisible and is rebuilt whenever composer.f(menuVisible) is true.
        val menuChanged = composer.f(menuVisible)
        var menuActionValue = composer.L()
        if (menuChanged || menuActionValue == empty) {
            menuActionValue = StateAction(19, menuVisible)
            composer.i0(menuActionValue)
        }
        val menuAction = menuActionValue as g6.a_2
        composer.p(false)
        // The whole outer column is clickable with menuAction and carries a fixed escaped label
        // string.
        val clickableColumn = s.y_2.i(fullWidth, false, "GIF \u83dc\u5355", null, menuAction, 13)
        val columnArrangement = z.j_2.c
        val columnAlignment = t0.b_2.x
        // Node emission pattern, repeated for each nested node: compute the policy, key hash,
        // local map and modifier, then call composer.b0. Next call composer.k(nodeFactory) or
        // composer.l0() depending on composer.S. Finally apply the setters in this order: measure
        // policy, local map, key hash (then applyKeyHash), modifier.
        val columnPolicy = z.u_2.a(columnArrangement, columnAlignment, composer, 0)
        val keyHash = java.lang.Long.hashCode(composer.T)
        val localMap = composer.l()
        val columnModifier = t0.a_2.d(composer, clickableColumn)
        val nodeFactory = U0.g_2.b
        composer.b0()
        if (composer.S) {
            composer.k(nodeFactory)
        } else {
            composer.l0()
        }
        val setMeasurePolicy = U0.g_2.f
        p_2.G(composer, setMeasurePolicy, columnPolicy)
        val setLocalMap = U0.g_2.e
        p_2.G(composer, setLocalMap, localMap)
        val setKeyHash = U0.g_2.g
        p_2.G(composer, setKeyHash, keyHash)
        val applyKeyHash = U0.g_2.h
        p_2.C(composer, applyKeyHash)
        val setModifier = U0.g_2.d
        p_2.G(composer, setModifier, columnModifier)
        // The error column replaces the player box entirely, so no player view is composed while
        // hasError is true.
        if (hasError.value as Boolean) {
            composer.X(-1014311876)
            val errorWidth = y0_2.d(baseModifier, 1.0f)
            val spacing = 8f
            // The full-width error column gets 8f of spacing through z.c_2.A, and the button row
            // below reuses the same 8f as its spacing.
            val errorPadding = z.c_2.A(errorWidth, 0.0f, spacing, 1)
            val errorColumnPolicy = z.u_2.a(columnArrangement, columnAlignment, composer, 0)
            val errorKeyHash = java.lang.Long.hashCode(composer.T)
            val errorLocalMap = composer.l()
            val errorModifier = t0.a_2.d(composer, errorPadding)
            composer.b0()
            if (composer.S) {
                composer.k(nodeFactory)
            } else {
                composer.l0()
            }
            p_2.G(composer, setMeasurePolicy, errorColumnPolicy)
            p_2.G(composer, setLocalMap, errorLocalMap)
            I5_2.p(errorKeyHash, composer, setKeyHash, composer, applyKeyHash)
            p_2.G(composer, setModifier, errorModifier)
            // The message is a fixed escaped string, styled from (composer.j(s2_2.a) as p2).a.s.
            P4.b(
                "GIF \u64ad\u653e\u5931\u8d25", null, (composer.j(s2_2.a) as p2).a.s, 0L, null, 0L, null, 0L, 0, false, 0,
                0, null, composer, 6, 0, 262138
            )
            val rowPolicy = t0_2.a(z.j_2.g(spacing), t0.b_2.u, composer, 6)
            val rowKeyHash = java.lang.Long.hashCode(composer.T)
            val rowLocalMap = composer.l()
            val rowModifier = t0.a_2.d(composer, baseModifier)
            composer.b0()
            if (composer.S) {
                composer.k(nodeFactory)
            } else {
                composer.l0()
            }
            p_2.G(composer, setMeasurePolicy, rowPolicy)
            p_2.G(composer, setLocalMap, rowLocalMap)
            I5_2.p(rowKeyHash, composer, setKeyHash, composer, applyKeyHash)
            p_2.G(composer, setModifier, rowModifier)
            composer.X(-1850338114)
            // reloadAction wraps reloadKey, which is also part of the player group's key, so any
            // change to its value replaces that whole group on the next pass.
            val reloadChanged = composer.f(reloadKey)
            var reloadActionValue = composer.L()
            if (reloadChanged || reloadActionValue == empty) {
                reloadActionValue = StateAction(20, reloadKey)
                composer.i0(reloadActionValue)
            }
            val reloadAction = reloadActionValue as g6.a_2
            composer.p(false)
            Y.y0_2.p(reloadAction, null, false, null, null, null, GifButtonLabels.reloadButtonLabel, composer, 805306368, 510)
            composer.X(-1850335707)
            val linkBits: Int
            // linkBits is 1 only when onLinkClick's slot is exactly 32. Together with url's slot
            // being 4, this is the only trigger for a new CallbackAction; a zero slot does not ask
            // composer.h. Example: url slot 4 and onLinkClick slot 16 give linkChanged = 1.
            if ((dirty and 0x70) == 32) {
                linkBits = 1
            } else {
                linkBits = 0
            }
            val linkChanged = (if (urlBits == 4) 1 else 0) or linkBits
            var linkActionValue = composer.L()
            if (linkChanged != 0 || linkActionValue == empty) {
                linkActionValue = CallbackAction(onLinkClick, url, 8)
                composer.i0(linkActionValue)
            }
            val linkAction = linkActionValue as g6.a_2
            composer.p(false)
            Y.y0_2.p(linkAction, null, false, null, null, null, GifButtonLabels.linkButtonLabel, composer, 805306368, 510)
            // The two p(true) calls close the row node and the error column node, in that order;
            // p(false) closes the X group opened for the error branch.
            composer.p(true)
            composer.p(true)
            composer.p(false)
        } else {
            composer.X(-1013834414)
            // The box fills the width and takes its height from the aspectRatio state through
            // z.c_2.j, then applies s.y_2.f with A0.v_2.b and A0.G_2.b.
            val playerBoxModifier = s.y_2.f(
                z.c_2.j(y0_2.d(baseModifier, 1.0f), (aspectRatio.value as Number).toFloat(), false), A0.v_2.b,
                A0.G_2.b
            )
            val boxPolicy = z.p_2.d(t0.b_2.p, false)
            val boxKeyHash = java.lang.Long.hashCode(composer.T)
            val boxLocalMap = composer.l()
            val boxModifier = t0.a_2.d(composer, playerBoxModifier)
            composer.b0()
            if (composer.S) {
                composer.k(nodeFactory)
            } else {
                composer.l0()
            }
            p_2.G(composer, setMeasurePolicy, boxPolicy)
            p_2.G(composer, setLocalMap, boxLocalMap)
            I5_2.p(boxKeyHash, composer, setKeyHash, composer, applyKeyHash)
            p_2.G(composer, setModifier, boxModifier)
            val fillModifier = y0_2.c
            composer.X(882597785)
            // The factory and update lambdas both capture player, differing only in their second
            // argument (0 or 1). Each is rebuilt only when composer.h(player) is true, so the view
            // keeps working with the player held by the current keyed group.
            val factoryChanged = composer.h(player)
            var factoryValue = composer.L()
            if (factoryChanged || factoryValue == empty) {
                factoryValue = PlayerViewLambda(player, 0)
                composer.i0(factoryValue)
            }
            val viewFactory = factoryValue as k_2
            composer.p(false)
            composer.X(882603222)
            val updateChanged = composer.h(player)
            var updateValue = composer.L()
            if (updateChanged || updateValue == empty) {
                updateValue = PlayerViewLambda(player, 1)
                composer.i0(updateValue)
            }
            val viewUpdate = updateValue as k_2
            composer.p(false)
            u1.k_2.b(viewFactory, fillModifier, viewUpdate, null, composer, 48, 20)
            composer.X(882607642)
            // The indicator is drawn over the player view only while isLoading is true; isLoading
            // is one of the holders given to PlayerLifecycleBinding.
            if (isLoading.value as Boolean) {
                w3_2.a(null, 0L, 0.0f, 0L, 0, 0.0f, composer, 0, 63)
            }
            composer.p(false)
            composer.p(true)
            composer.p(false)
        }
        // The menu content comes after either branch inside the outer column. It receives
        // menuVisible, context and url, so it is composed in both the error and the player states.
        T.u0_2.a(n0.i.d(-1261656131, GifMenuContent(menuVisible, context, url, 7), composer), composer, 6)
        composer.p(true)
        composer.p(false)
    }
    // The restart lambda captures only url, onLinkClick and the original changed word, since every
    // other value is rebuilt from slots.
    val restartScope = composer.r()
    if (restartScope != null) {
        restartScope.d = B.l_2(url, onLinkClick, changed, 13)
    }
}
