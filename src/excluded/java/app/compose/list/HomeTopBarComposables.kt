/*
 * Builds a top bar whose drawing depends on isSyncing. HomeTopBar reads an alpha from state and
 * passes a remembered TopBarAlphaCollector to p_2.f. It then either draws through TopBarFadeDraw
 * or hands off to SyncProgressIndicator. SyncProgressIndicator draws from syncProgress when it is
 * non-null; when it is null, it combines four staggered createSegmentAnimation results with an
 * AlphaFadeIn effect. Both functions end by storing, in the d field of composer.r(), an action
 * built from their original arguments.
 */
package app.compose.list

import Y.p2
import Y.s2_2
import androidx.compose.runtime.H_2
import androidx.compose.runtime.j_2
import androidx.compose.runtime.p_2
import c0.l_2
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.I5_2
import q.F_2
import q.I_2
import q.K_2
import q.L_2
import q.c_2
import q.d_2
import q.g_2
import q.t
import s.y_2
import t0.q_2
import app.stats.k4
import z.y0_2

/**
 * The first four curves go, in order, to the four segments in SyncProgressIndicator:
 * emphasizedAccelerate first, then emphasizedEnter, standardDecelerate and linearOutSlowIn.
 */
val emphasizedAccelerate = t(0.2f, 0f, 0.8f, 1f)
val emphasizedEnter = t(0.4f, 0f, 1f, 1f)
val standardDecelerate = t(0f, 0f, 0.65f, 1f)
val linearOutSlowIn = t(0.1f, 0f, 0.45f, 1f)
/**
 * Holds the same four values as emphasizedEnter, and AlphaFadeIn uses it.
 */
val emphasizedEnterCurve = t(0.4f, 0f, 1f, 1f)

fun HomeTopBar(
    state: l_2,
    isSearchMode: Boolean,
    isSyncing: Boolean,
    syncProgress: Float?,
    modifier: q_2,
    composer: H_2,
    changed: Int,
) {
    composer.Z(1333108496)
    // Each argument gets a slot that takes its high bit when the composer check returns true and
    // its low bit when it returns false: state 4 or 2, isSearchMode 32 or 16, isSyncing 256 or
    // 128, syncProgress 2048 or 1024, modifier 16384 or 8192. The caller's changed bits are OR-ed
    // in unchanged.
    val dirty = changed or
        (if (composer.f(state)) 4 else 2) or
        (if (composer.g(isSearchMode)) 32 else 16) or
        (if (composer.g(isSyncing)) 256 else 128) or
        (if (composer.f(syncProgress)) 2048 else 1024) or
        (if (composer.f(modifier)) 16384 else 8192)
    // The low bits 2, 16, 128, 1024 and 8192 sum to 9362. The test therefore holds only when each
    // slot's low bit is set, either by a false check or by changed, bit 0 is clear, and
    // composer.z() is true.
    if ((dirty and 0x2493) == 9362 && composer.z()) {
        composer.R()
    } else {
        val topBarAlpha = (state.a.d() as Number).toFloat().coerceIn(0f, 1f)
        // g_2.a gets a target of 1f with d_2.t() while syncing, and 0f with d_2.v(250, 6, null)
        // otherwise.
        val animatedAlpha = g_2.a(
            if (isSyncing) 1f else 0f,
            if (isSyncing) d_2.t() else d_2.v(250, 6, null),
            "homeTopBarAlpha",
            composer,
            3072,
            20,
        )
        val theme = k4.b(composer)
        val visibleState = p_2.E(isSearchMode, composer)
        composer.X(-1146264747)
        // (dirty and 0xe) == 4 holds only when the state slot is exactly 4, so a new collector is
        // made after a true state check, a true check on visibleState or theme, or an empty slot.
        val cacheInvalid1 = ((dirty and 0xe) == 4) or composer.f(visibleState) or composer.h(theme)
        var rememberedValue = composer.L()
        val empty = j_2.a
        if (cacheInvalid1 || rememberedValue === empty) {
            rememberedValue = TopBarAlphaCollector(state, theme, visibleState)
            composer.i0(rememberedValue)
        }
        val topBarAlphaCollector = rememberedValue as TopBarAlphaCollector
        composer.p(false)
        p_2.f(composer, topBarAlphaCollector, state)
        val baseBackgroundModifier = y0_2.e(y0_2.d(modifier, 1f), 3)
        val colorScheme = (composer.j(s2_2.a) as p2).a.a
        // The indicator path is also kept after syncing stops, as long as animatedAlpha stays
        // above 0.01. For example, at 0.4 just after isSyncing turns false, the indicator is still
        // composed. Only at 0.01 or below does control reach the fade path, which draws nothing
        // when topBarAlpha is 0.001 or less.
        if (!isSyncing && !((animatedAlpha.value as Number).toFloat() > 0.01f)) {
            if (topBarAlpha > 0.001f) {
                composer.X(-1146242351)
                composer.X(-1146241731)
                val cacheInvalid2 = composer.e(colorScheme) or composer.c(topBarAlpha)
                var rememberedValue6 = composer.L()
                if (cacheInvalid2 || rememberedValue6 === empty) {
                    rememberedValue6 = TopBarFadeDraw(colorScheme, topBarAlpha)
                    composer.i0(rememberedValue6)
                }
                val fadeDraw = rememberedValue6 as (C0.d_2) -> Unit
                composer.p(false)
                y_2.b(baseBackgroundModifier, fadeDraw, composer, 0)
                composer.p(false)
            } else {
                composer.X(-1173682069)
                composer.p(false)
            }
        } else {
            composer.X(-1146249791)
            composer.X(-1146245497)
            val cacheInvalid6 = composer.f(animatedAlpha)
            var rememberedValue11 = composer.L()
            if (cacheInvalid6 || rememberedValue11 === empty) {
                rememberedValue11 = AnimatedAlphaReader(animatedAlpha, 0)
                composer.i0(rememberedValue11)
            }
            val alphaReader = rememberedValue11 as () -> Float
            composer.p(false)
            SyncProgressIndicator(
                topBarAlpha,
                syncProgress,
                colorScheme,
                alphaReader,
                baseBackgroundModifier,
                composer,
                dirty shr 6 and 0x70,
            )
            composer.p(false)
        }
    }
    // When composer.r() returns null, nothing is stored; otherwise the action gets the original
    // changed value, not dirty.
    val scopeUpdate1 = composer.r()
    if (scopeUpdate1 != null) {
        scopeUpdate1.d = TopBarRecomposeAction(state, isSearchMode, isSyncing, syncProgress, modifier, changed)
    }
}

/**
 * Draws through y_2.b in one of two ways, chosen by whether syncProgress is null. topBarAlpha is
 * read only on the null path, and only the first time that path runs at this position.
 */
fun SyncProgressIndicator(
    topBarAlpha: Float,
    syncProgress: Float?,
    progressColor: Long,
    animateAlphaOnChange: () -> Float,
    modifier: q_2,
    composer: H_2,
    changed: Int,
) {
    composer.Z(-1955696544)
    // A slot is checked only when the caller left its bits at zero. For example, changed carrying
    // 32 for syncProgress skips composer.f(syncProgress) and keeps the 32.
    var dirty = if ((changed and 6) == 0) (if (composer.c(topBarAlpha)) 4 else 2) or changed else changed
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composer.f(syncProgress)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composer.e(progressColor)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (composer.h(animateAlphaOnChange)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (composer.f(modifier)) 16384 else 8192)
    }
    if ((dirty and 0x2493) == 9362 && composer.z()) {
        composer.R()
    } else {
        composer.X(-254963872)
        val empty = j_2.a
        if (syncProgress != null) {
            // g_2.a receives syncProgress clamped to 0..1, so 1.5 becomes 1, together with
            // d_2.v(300, 6, null).
            val indicatorAlpha = g_2.a(
                syncProgress.coerceIn(0f, 1f),
                d_2.v(300, 6, null),
                "syncFraction",
                composer,
                3120,
                20,
            )
            composer.X(-254956453)
            // (dirty and 0x380) == 256 and (dirty and 0x1c00) == 2048 mark true checks on
            // progressColor and animateAlphaOnChange. Either of these, or a true check on
            // indicatorAlpha, rebuilds the draw lambda.
            val cacheInvalid2 = composer.f(indicatorAlpha) or
                ((dirty and 0x380) == 256) or
                ((dirty and 0x1c00) == 2048)
            var rememberedValue9 = composer.L()
            if (cacheInvalid2 || rememberedValue9 === empty) {
                rememberedValue9 = CanvasAlphaLambda(progressColor, animateAlphaOnChange, indicatorAlpha)
                composer.i0(rememberedValue9)
            }
            val value3 = rememberedValue9 as (C0.d_2) -> Unit
            composer.p(false)
            y_2.b(modifier, value3, composer, dirty shr 12 and 0xe)
            composer.p(false)
            val scopeUpdate1 = composer.r()
            if (scopeUpdate1 != null) {
                scopeUpdate1.d = IndicatorRecomposeAction(
                    topBarAlpha,
                    syncProgress,
                    progressColor,
                    animateAlphaOnChange,
                    modifier,
                    changed,
                    0,
                )
            }
            // Returning here skips the null path and the action stored at the end. That action
            // differs only in its last argument: 0 here, 1 there.
            return
        }
        var rememberedValue3 = I5_2.g(-254951941, composer, false)
        if (rememberedValue3 === empty) {
            // Seeded only while the slot is empty, so later topBarAlpha values leave
            // displayProgress unchanged.
            rememberedValue3 = topBarAlpha.coerceIn(0f, 1f)
            composer.i0(rememberedValue3)
        }
        val displayProgress = (rememberedValue3 as Number).toFloat()
        composer.p(false)
        composer.X(-254950002)
        var rememberedValue1 = composer.L()
        if (rememberedValue1 === empty) {
            // d_2.a gets 0f when displayProgress is above 0.05 (for example 0.3) and 1f at 0.05 or
            // below. Since AlphaFadeIn only calls c_2.c while the value is under 1f, the second
            // case makes AlphaFadeIn return at once.
            rememberedValue1 = d_2.a(if (displayProgress > 0.05f) 0f else 1f)
            composer.i0(rememberedValue1)
        }
        val alphaAnimatable = rememberedValue1 as c_2
        composer.p(false)
        composer.X(-254947196)
        val fadeInvalid = composer.h(alphaAnimatable)
        var rememberedValue4 = composer.L()
        if (fadeInvalid || rememberedValue4 === empty) {
            rememberedValue4 = AlphaFadeIn(alphaAnimatable)
            composer.i0(rememberedValue4)
        }
        val alphaFadeIn = rememberedValue4 as AlphaFadeIn
        composer.p(false)
        p_2.f(composer, alphaFadeIn, Unit)
        val transition = d_2.s(0, composer)
        // Delay plus duration gives these windows: 0 to 750, 333 to 1183, 1000 to 1567 and 1267 to
        // 1800, so each segment overlaps the next.
        val seg1Eased = createSegmentAnimation(transition, 0, 750, emphasizedAccelerate, composer)
        val seg2Eased = createSegmentAnimation(transition, 333, 850, emphasizedEnter, composer)
        val seg3Eased = createSegmentAnimation(transition, 1000, 567, standardDecelerate, composer)
        val seg4Eased = createSegmentAnimation(transition, 1267, 533, linearOutSlowIn, composer)
        composer.X(-254930060)
        // displayProgress is not among the checks because it stays fixed after its first pass.
        val cacheInvalid1 = ((dirty and 0x1c00) == 2048) or composer.h(alphaAnimatable) or
            ((dirty and 0x380) == 256) or composer.f(seg2Eased) or composer.f(seg1Eased) or
            composer.f(seg4Eased) or composer.f(seg3Eased)
        var rememberedValue6 = composer.L()
        if (cacheInvalid1 || rememberedValue6 === empty) {
            rememberedValue6 = SelectionPathLambda(
                animateAlphaOnChange,
                alphaAnimatable,
                displayProgress,
                progressColor,
                seg2Eased,
                seg1Eased,
                seg4Eased,
                seg3Eased,
            )
            composer.i0(rememberedValue6)
        }
        val value1 = rememberedValue6 as (C0.d_2) -> Unit
        composer.p(false)
        y_2.b(modifier, value1, composer, dirty shr 12 and 0xe)
    }
    val scopeUpdate1 = composer.r()
    if (scopeUpdate1 != null) {
        scopeUpdate1.d = IndicatorRecomposeAction(
            topBarAlpha,
            syncProgress,
            progressColor,
            animateAlphaOnChange,
            modifier,
            changed,
            1,
        )
    }
}

// Fills the horizontal band between the start and end fractions of the canvas width.
fun drawProgressSegment(
    drawScope: C0.d_2,
    color: Long,
    start: Float,
    end: Float,
    alpha: Float,
) {
    // A zero or reversed range, such as start 0.6 and end 0.4, draws nothing.
    if (end <= start) {
        return
    }
    // Offset and size are packed as two float bit patterns in one long.
    val topLeft = ((Float.fromBits((drawScope.e() shr 32).toInt()) * start).toRawBits().toLong() shl 32) or
        (0f.toRawBits().toLong() and 0xffffffffL)
    // With a width of 400, start 0.25 and end 0.75 give a left edge of 100 and a width of 200. The
    // top stays at 0 and the height is the full height taken from the low 32 bits.
    val width = Float.fromBits((drawScope.e() shr 32).toInt()) * (end - start)
    val height = Float.fromBits((drawScope.e() and 0xffffffffL).toInt())
    C0.d_2.M(
        drawScope,
        color,
        topLeft,
        (width.toRawBits().toLong() shl 32) or (height.toRawBits().toLong() and 0xffffffffL),
        alpha,
        112,
    )
}

/**
 * Returns what d_2.g gives for transition, 0f, 1f and keyframes. The keyframes come from running
 * the remembered SegmentAnimationBuilder on a fresh K_2 and wrapping the result in L_2.
 */
fun createSegmentAnimation(
    transition: I_2,
    delayMillis: Int,
    durationMillis: Int,
    easing: t,
    composer: H_2,
): F_2 {
    composer.X(1181311255)
    composer.X(1227604857)
    var rememberedValue = composer.L()
    // The builder is made only when the slot is empty, so the delay, easing and duration from the
    // first call stay in use even if later calls pass other values.
    if (rememberedValue === j_2.a) {
        rememberedValue = SegmentAnimationBuilder(delayMillis, easing, durationMillis)
        composer.i0(rememberedValue)
    }
    val segmentSpec = rememberedValue as (K_2) -> Unit
    composer.p(false)
    val config = K_2()
    segmentSpec(config)
    val keyframes = L_2(config)
    val animation = d_2.g(transition, 0f, 1f, d_2.r(keyframes, 4), composer, 29112, 0)
    composer.p(false)
    return animation
}
