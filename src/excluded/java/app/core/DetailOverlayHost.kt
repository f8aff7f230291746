/*
 * Draws a record detail overlay over the caller's content, and separately works out which binary
 * class holds a member's metadata. The composable takes the top of the navigation stack and drives
 * one boolean transition from whether that entry exists. From that transition it derives two float
 * animations, an offset fraction and a scale, which a layer block applies to the wrapped content.
 * The overlay itself goes through an animated visibility host whose enter and exit each pair a
 * slide with a fade. Its content gets a remembered holder that keeps the last non-null entry. The
 * resolver is a plain function that checks container kinds in a fixed order and returns the first
 * match or null.
 */
package app.core

import app.animation.Easings
import app.animation.Transitions
import app.backup.DetailState
import app.backup.HistoryEntry
import app.backup.RecordHistoryViewModel
import app.binary.BinaryClass
import app.binary.ClassSource
import app.collections.CollectionUtils
import app.composable.ComposableLambda
import app.composable.ComposableLambdas
import app.compose.material.LayerTransform
import app.compose.material.TransitionStateReader
import app.container.SubjectContainer
import app.detail.DetailOverlayContent
import app.filter.FilterHolder
import app.graphics.GraphicsModifiers
import app.indexrecord.dispatch.ValueCallback
import app.jvmsource.ClassDescriptor
import app.jvmsource.JvmPackageSource
import app.motion.SlideOffsets
import app.names.ClassIdentifier
import app.names.ClassName
import app.names.NameSegment
import app.proto.ClassKind
import app.protocontainer.ClassContainer
import app.protocontainer.PackageContainer
import app.snapshot.Snapshots
import app.source.SourceInfo
import app.text.PrefixUtils
import app.transition.AnimatedVisibilityHost
import app.transition.EnterExitTransitions
import app.transition.EnterSpec
import app.transition.ExitSpec
import app.transition.SlideOffset
import app.transition.SlideSpec
import app.transition.TransitionData
import app.ui.meta.LayoutFactory
import app.ui.meta.SizeModifiers
import app.ui.modifier.Alignments
import app.ui.modifier.ModifierComposer
import app.ui.node.ComposeNodeFactory
import app.ui.node.ComposeNodeSetters
import app.version.MetadataVersion

/**
 * 记录详情覆盖层：导航栈顶有记录时显示，带滑入/淡入与滑出/淡出过渡。
 * 覆盖层显示期间，底层内容随过渡缩放到 0.85 并偏移 -0.35。
 */
fun DetailOverlayHost(navigation: RecordHistoryViewModel, content: ComposableLambda, composer: androidx.compose.runtime.H_2, changed: Int) {
    composer.Z(-101148155)
    // When composer.h(navigation) is false the mask term is 2, so with changed = 16 the value is
    // 18, and 18 and 0x13 is 18; if composer.z() also holds, the body is skipped and only
    // composer.R() runs.
    if (((changed or (if (composer.h(navigation)) 4 else 2)) and 0x13) == 18 && composer.z()) {
        composer.R()
    } else {
        // The holder is obtained on every composition and is passed only to the overlay content
        // below.
        val holder = FilterHolder.obtain(composer)
        // An empty stack gives a null entry, which makes visible false and starts the exit path of
        // the transition.
        val entry = CollectionUtils.lastOrNull(navigation.stack) as HistoryEntry?
        val value = (navigation.overlayState as androidx.compose.runtime.P0_2<*>).value as DetailState?
        val visible = entry != null
        composer.X(1700610231)
        // The value from composer.L() is compared with the empty marker, so the holder from
        // p_2.z(null) is built once and then reused on later compositions.
        var remembered = composer.L()
        val empty = androidx.compose.runtime.j_2.a
        if (remembered == empty) {
            remembered = androidx.compose.runtime.p_2.z(null)
            composer.i0(remembered)
        }
        @Suppress("UNCHECKED_CAST")
        val cachedRecord = remembered as androidx.compose.runtime.a0_2<HistoryEntry?>
        composer.p(false)
        // 记住最后一次显示的记录，退出动画期间仍可显示
        if (entry != null) {
            cachedRecord.value = entry
        }
        // Both the offset and the scale animations below are driven by this single boolean
        // transition, so they always start and end together.
        val transition = Transitions.update(visible, "DetailOverlayTransition", composer, 48, 0)
        val converter = Transitions.floatConverter
        var currentOffsetState: Any?
        if (!transition.isSeeking()) {
            composer.X(1666573488)
            val transitionChanged = composer.f(transition)
            currentOffsetState = composer.L()
            if (transitionChanged || currentOffsetState == empty) {
                val snapshot = Snapshots.current()
                val observer = if (snapshot != null) snapshot.readObserver() else null
                val previous = Snapshots.makeCurrentNonObservable(snapshot)
                try {
                    currentOffsetState = transition.currentState()
                } finally {
                    Snapshots.restoreCurrent(snapshot, previous, observer)
                }
                composer.i0(currentOffsetState)
            }
            composer.p(false)
        } else {
            composer.X(1666827533)
            composer.p(false)
            currentOffsetState = transition.currentState()
        }
        val offsetShown = currentOffsetState as Boolean
        composer.X(-350226956)
        val shiftedOffset = -0.35F
        // If the current state is shown, the start is -0.35; when the target then becomes hidden,
        // the target below is 0, so the content animates from -0.35 back to 0.
        val startOffset = if (offsetShown) -0.35F else 0.0F
        composer.p(false)
        val offsetTargetChanged = composer.f(transition)
        var offsetTarget = composer.L()
        if (offsetTargetChanged || offsetTarget == empty) {
            // This reader object is rebuilt only when the transition changes, and its value is
            // read as the target boolean.
            offsetTarget = androidx.compose.runtime.p_2.q(TransitionStateReader(transition, 20))
            composer.i0(offsetTarget)
        }
        val offsetTargetShown = (offsetTarget as androidx.compose.runtime.Y0_2<*>).value as Boolean
        composer.X(-350226956)
        val targetOffset = if (!offsetTargetShown) 0.0F else shiftedOffset
        composer.p(false)
        val offsetSegmentChanged = composer.f(transition)
        var offsetSegment = composer.L()
        if (offsetSegmentChanged || offsetSegment == empty) {
            offsetSegment = androidx.compose.runtime.p_2.q(TransitionStateReader(transition, 21))
            composer.i0(offsetSegment)
        }
        (offsetSegment as androidx.compose.runtime.Y0_2<*>).value
        composer.X(-1242129991)
        val easing = Easings.standard
        val offsetSpec = Transitions.tween(300, 2, easing)
        composer.p(false)
        // The offset animation runs from startOffset to targetOffset over a 300-unit tween using
        // the standard easing.
        val offsetAnimation = Transitions.animateValue(transition, startOffset, targetOffset, offsetSpec, converter, composer, 196608)
        var currentScaleState: Any?
        if (!transition.isSeeking()) {
            composer.X(1666573488)
            val transitionChanged = composer.f(transition)
            currentScaleState = composer.L()
            if (transitionChanged || currentScaleState == empty) {
                val snapshot = Snapshots.current()
                val observer = if (snapshot != null) snapshot.readObserver() else null
                val previous = Snapshots.makeCurrentNonObservable(snapshot)
                try {
                    currentScaleState = transition.currentState()
                } finally {
                    Snapshots.restoreCurrent(snapshot, previous, observer)
                }
                composer.i0(currentScaleState)
            }
            composer.p(false)
        } else {
            composer.X(1666827533)
            composer.p(false)
            currentScaleState = transition.currentState()
        }
        val scaleShown = currentScaleState as Boolean
        composer.X(2017236277)
        val fullScale = 1.0F
        // Example: on show the scale goes from 1.0 to 0.85, and on hide it goes from 0.85 back to
        // 1.0.
        val startScale = if (scaleShown) 0.85F else 1.0F
        composer.p(false)
        val scaleTargetChanged = composer.f(transition)
        var scaleTarget = composer.L()
        if (scaleTargetChanged || scaleTarget == empty) {
            scaleTarget = androidx.compose.runtime.p_2.q(TransitionStateReader(transition, 22))
            composer.i0(scaleTarget)
        }
        val scaleTargetShown = (scaleTarget as androidx.compose.runtime.Y0_2<*>).value as Boolean
        composer.X(2017236277)
        val targetScale = if (scaleTargetShown) 0.85F else fullScale
        composer.p(false)
        val scaleSegmentChanged = composer.f(transition)
        var scaleSegment = composer.L()
        if (scaleSegmentChanged || scaleSegment == empty) {
            scaleSegment = androidx.compose.runtime.p_2.q(TransitionStateReader(transition, 23))
            composer.i0(scaleSegment)
        }
        (scaleSegment as androidx.compose.runtime.Y0_2<*>).value
        composer.X(-1524977712)
        val scaleSpec = Transitions.tween(300, 2, easing)
        composer.p(false)
        // The scale uses the same converter and the same duration as the offset animation, so both
        // values move in step.
        val scaleAnimation = Transitions.animateValue(transition, startScale, targetScale, scaleSpec, converter, composer, 196608)
        val fillModifier = SizeModifiers.fillMaxSize
        val topStart = Alignments.topStart
        // The outer full-size box aligns to the top start and holds both the transformed content
        // and the overlay.
        val boxPolicy = LayoutFactory.boxPolicy(topStart, false)
        val hashCode = composer.T.hashCode()
        val locals = composer.l()
        val materialized = ModifierComposer.materialize(composer, fillModifier)
        ComposeNodeFactory.instance.javaClass
        val nodeConstructor = ComposeNodeSetters.nodeConstructor
        composer.b0()
        // Depending on composer.S, a node is either built with nodeConstructor or the l0 path is
        // taken; after that, measure policy, locals, key hash and modifier are set in that order.
        if (composer.S) {
            composer.k(nodeConstructor)
        } else {
            composer.l0()
        }
        val measurePolicySetter = ComposeNodeSetters.measurePolicySetter
        androidx.compose.runtime.p_2.G(composer, measurePolicySetter, boxPolicy)
        val localsSetter = ComposeNodeSetters.localsSetter
        androidx.compose.runtime.p_2.G(composer, localsSetter, locals)
        val integer = hashCode
        val keyHashSetter = ComposeNodeSetters.keyHashSetter
        androidx.compose.runtime.p_2.G(composer, keyHashSetter, integer)
        val keyHashApplier = ComposeNodeSetters.keyHashApplier
        androidx.compose.runtime.p_2.C(composer, keyHashApplier)
        val modifierSetter = ComposeNodeSetters.modifierSetter
        androidx.compose.runtime.p_2.G(composer, modifierSetter, materialized)
        composer.X(1637016342)
        // The layer block is rebuilt only when either animation object changes, so recompositions
        // that change only values reuse the same block.
        val animationsChanged = composer.f(offsetAnimation) or composer.f(scaleAnimation)
        var layerBlock = composer.L()
        if (animationsChanged || layerBlock == empty) {
            layerBlock = LayerTransform(offsetAnimation, scaleAnimation, 1)
            composer.i0(layerBlock)
        }
        val transform = layerBlock as ValueCallback
        composer.p(false)
        // The layer modifier applies the offset and scale block to a full-size box, which wraps
        // only the caller's content and not the overlay.
        val layerModifier = GraphicsModifiers.layer(fillModifier, transform)
        val innerPolicy = LayoutFactory.boxPolicy(topStart, false)
        val hashCode1 = composer.T.hashCode()
        val locals1 = composer.l()
        val materialized1 = ModifierComposer.materialize(composer, layerModifier)
        composer.b0()
        if (composer.S) {
            composer.k(nodeConstructor)
        } else {
            composer.l0()
        }
        androidx.compose.runtime.p_2.G(composer, measurePolicySetter, innerPolicy)
        androidx.compose.runtime.p_2.G(composer, localsSetter, locals1)
        // This helper call covers the key-hash setter and applier steps for the inner box.
        com.google.android.gms.internal.mlkit_vision_text_bundled_common.I5_2.p(hashCode1, composer, keyHashSetter, composer, keyHashApplier)
        androidx.compose.runtime.p_2.G(composer, modifierSetter, materialized1)
        // The caller's content is drawn inside the transformed inner box, so it shrinks and shifts
        // while the overlay is visible.
        content.invoke(composer, 6)
        composer.p(true)
        val enterSlideSpec = Transitions.tween(300, 2, easing)
        composer.X(1637028259)
        // Neither offset callback has a key, so each is created once and kept for every later
        // composition.
        var enterOffset = composer.L()
        if (enterOffset == empty) {
            enterOffset = SlideOffsets(0)
            composer.i0(enterOffset)
        }
        val enterOffsetBlock = enterOffset as ValueCallback
        composer.p(false)
        val defaultConverter = EnterExitTransitions.defaultConverter
        val enterSlide = SlideOffset(enterOffsetBlock, 0)
        // The enter transition is a 300-unit slide using the standard easing, combined with a
        // 300-unit fade-in.
        val enter = EnterSpec(TransitionData(null, SlideSpec(enterSlide, enterSlideSpec), null, null, null, 125))
            .plus(EnterExitTransitions.fadeIn(Transitions.tween(300, 6, null), 2))
        val exitSlideSpec = Transitions.tween(300, 2, easing)
        composer.X(1637034851)
        var exitOffset = composer.L()
        if (exitOffset == empty) {
            exitOffset = SlideOffsets(0)
            composer.i0(exitOffset)
        }
        val exitOffsetBlock = exitOffset as ValueCallback
        composer.p(false)
        // The exit slide uses the same kind of offset callback as the enter slide, but passes 2 to
        // SlideOffset where the enter slide passes 0.
        val exitSlide = SlideOffset(exitOffsetBlock, 2)
        // The overlay shows while visible is true; its content also receives cachedRecord, so a
        // record can still be drawn while the stack is already empty and the exit animation runs.
        AnimatedVisibilityHost.show(
            visible, null, enter,
            ExitSpec(TransitionData(null, SlideSpec(exitSlide, exitSlideSpec), null, null, null, 125))
                .plus(EnterExitTransitions.fadeOut(Transitions.tween(300, 6, null), 2)), null,
            ComposableLambdas.create(273185383, DetailOverlayContent(entry, visible, navigation, cachedRecord, value, holder), composer), composer, 196608, 18
        )
        composer.p(true)
    }
    // If a scope is returned, it stores an object built from the original navigation, content and
    // changed arguments, together with the constant 9.
    val scope = composer.r()
    if (scope != null) {
        scope.d = androidx.compose.foundation.lazy.layout.B_2(navigation, content, changed, 9)
    }
}

/**
 * 根据容器类型查找属性所在的类文件：
 * - 接口中的属性：取其 DefaultImpls 类
 * - 包级 const 属性：取外观类（facade）
 * - 伴生对象中的成员：外部类为普通类/枚举类（或允许时为接口/注解类）时取外部类
 * - 包成员：取包部分类，已知时直接返回
 *
 * 返回 null 表示无法确定。
 */
fun resolveMetadataSource(
    container: SubjectContainer,
    forProperty: Boolean,
    forCompanion: Boolean,
    isConst: Boolean?,
    allowInterfaceOuter: Boolean,
    classSource: ClassSource?,
    metadataVersion: MetadataVersion
): BinaryClass? {
    // The checks below run in order and return on the first match: property in an interface, const
    // property in a package, companion member, and finally package member.
    val interfaceKind = ClassKind.INTERFACE
    val noClass: BinaryClass? = null
    val source = container.source as SourceInfo?
    if (forProperty) {
        // A property lookup needs isConst to be known; if it is null, the function throws instead
        // of guessing a location.
        if (isConst == null) {
            throw IllegalStateException("isConst should not be null for property (container=$container)".toString())
        }
        if (container is ClassContainer) {
            if (container.kind == interfaceKind) {
                val defaultImpls = NameSegment.identifier("DefaultImpls")
                // A property of an interface is looked up in the nested DefaultImpls class of that
                // interface.
                return ClassLookup.find(classSource, container.classId.nested(defaultImpls), metadataVersion)
            }
        }
        // A non-const package property, or a const one without a facade name, falls through to the
        // package step at the end.
        if (isConst && container is PackageContainer) {
            val packageSource = if (source is JvmPackageSource) source else null
            val facadeName = if (packageSource != null) packageSource.facadeName else null
            if (facadeName != null) {
                val internalName = facadeName.internalName
                // Example: the internal name a/b/FooKt becomes a.b.FooKt, so the parent is a.b and
                // the short name is FooKt.
                val dotted = PrefixUtils.replaceChar(internalName, '/', '.')
                val className = ClassName(dotted)
                val parent = className.parent()
                val shortName = className.path.shortName()
                return ClassLookup.find(classSource, ClassIdentifier(parent, shortName), metadataVersion)
            }
        }
    }
    if (forCompanion && container is ClassContainer) {
        val companionKind = ClassKind.COMPANION_OBJECT
        if (container.kind == companionKind) {
            val outer = container.outerClass
            if (outer != null) {
                val classKind = ClassKind.CLASS
                val outerKind = outer.kind
                // Because && binds tighter than ||, allowInterfaceOuter gates both the interface
                // case and the annotation-class case; plain and enum classes always qualify.
                if (outerKind == classKind || outerKind == ClassKind.ENUM_CLASS || allowInterfaceOuter && (outerKind == interfaceKind || outerKind == ClassKind.ANNOTATION_CLASS)) {
                    val outerSource = outer.source as SourceInfo?
                    val descriptor = if (outerSource is ClassDescriptor) outerSource else null
                    // A matching companion returns here even when no descriptor is found, so it
                    // yields null and never reaches the package step.
                    return if (descriptor != null) descriptor.binaryClass else noClass
                }
            }
        }
    }
    if (container is PackageContainer && source is JvmPackageSource) {
        val packageSource = source
        val known = packageSource.knownBinaryClass
        // A binary class already known to the package source is returned as is; only when none is
        // known is a lookup done by the source's class identifier.
        return if (known == null) ClassLookup.find(classSource, packageSource.classIdentifier(), metadataVersion) else known
    }
    // Class containers that match none of the cases above, and non-JVM package sources, resolve to
    // null.
    return null
}
