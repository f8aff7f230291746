/*
 * Renders one of three composable bodies chosen by kind: a spaced row with an optional
 * upward-arrow icon and a label, a single icon paired with the stored text, or a padded card for a
 * question-and-answer entry with avatar, title, optional excerpt, tags, time and a note. The first
 * constructor stores a String under any kind, while the second stores a QuestionAnswerPresentation
 * and fixes kind at 2, which reaches the card branch. Each branch builds its layout nodes through
 * the same fixed sequence of setter calls on the composer. Both vector icons are built on first
 * use and kept in static caches for every later call.
 */
package app.ui.components;

import androidx.compose.runtime.H_2;
import androidx.compose.runtime.j0_2;
import androidx.compose.runtime.p_2;

import app.actions.BindAction;
import app.compose.layout.AlignmentHelper;
import app.compose.layout.ArrangementPresets;
import app.compose.layout.BoxKt;
import app.compose.layout.ColumnKt;
import app.compose.layout.ColumnMeasurePolicy;
import app.compose.layout.HorizontalAlignment;
import app.compose.layout.MeasurePolicy;
import app.compose.layout.SizeModifiers;
import app.compose.layout.SpacingDp;
import app.compose.layout.WeightedModifier;
import app.compose.material.AppThemeAccess;
import app.compose.material.AppThemeLocals;
import app.compose.material.IconCompat;
import app.compose.material.TextDisplay;
import app.compose.material.ThemeColors;
import app.compose.node.ComposeNodeConstructor;
import app.compose.node.ComposeNodeFactory;
import app.compose.node.ComposeNodeSetters;
import app.compose.node.NodeSetter;
import app.compose.node.NodeSetterRef;
import app.compose.runtime.ComposableLambdaKt;
import app.compose.ui.AlignmentKind;
import app.compose.ui.Alignments;
import app.compose.ui.ArrangementSpec;
import app.compose.ui.Modifier2;
import app.compose.ui.ModifierCompanion;
import app.compose.ui.ModifierComposer;
import app.core.ArrowUpwardIcon;
import app.core.ComposeTheme;
import app.core.OpenInBrowserIcon;
import app.detail.FlowContentLambda;
import app.graphics.Color2;
import app.graphics.ColorFilter2;
import app.graphics.PathBuilder;
import app.icons.IconDefaults;
import app.icons.ImageVector;
import app.icons.ImageVectorBuilder;
import app.indexrecord.dispatch.TextStyleCompat;
import app.lambdas.HashCombiner;
import app.metadata.QuestionAnswerPresentation;
import app.stats.ImageComposablesKt;
import app.stats.StatsFormatters;
import app.stats.SubjectCardKt;
import app.text.FontWeightCompat;
import app.util.Preconditions;
import app.util.StringUtils;

import kotlin.Unit;

public final class ScreenContent implements BindAction {
    /**
     * Chooses the branch in invoke: 0 and 1 cast content to String, and any other value casts it
     * to QuestionAnswerPresentation, so kind and content type must agree or the cast throws.
     */
    public final int kind;
    /**
     * Its effect differs per branch: in kind 0 it adds the arrow icon, in kind 1 it picks the
     * theme icon over the browser icon, and in the card it suppresses the trailing note.
     */
    public final boolean cached;
    /**
     * Either the label String or the QuestionAnswerPresentation, held as Object and cast only in
     * the branch that reads it.
     */
    public final Object content;

    public ScreenContent(int kind, String str, boolean cached) {
        this.kind = kind;
        this.cached = cached;
        this.content = str;
    }

    public ScreenContent(QuestionAnswerPresentation aiContent, boolean cached) {
        // Any kind other than 0 or 1 reaches the card branch; 2 is the value this constructor
        // uses.
        this.kind = 2;
        this.content = aiContent;
        this.cached = cached;
    }

    @Override
    public final Object invoke(Object composer, Object changedBits) {
        ModifierCompanion companion = ModifierCompanion.INSTANCE;
        Unit unit = Unit.INSTANCE;
        boolean cached = this.cached;
        Object content = this.content;
        int kind = this.kind;
        switch (kind) {
            case 0: {
                H_2 composer2 = (H_2) composer;
                // When the low two bits of changedBits equal 2 and composer2.z() returns true,
                // only composer2.R() runs and nothing is built; changedBits 6 has low bits 2 and
                // can take this path, while 3 has low bits 3 and always builds.
                if ((((Number) changedBits).intValue() & 3) == 2 && composer2.z()) {
                    composer2.R();
                } else {
                    // Row children are spaced 8 apart and centred vertically, and the row's
                    // padding is given the values 14 and 10.
                    SpacingDp spaceBy = ArrangementPresets.spacedBy(8);
                    ArrangementSpec verticalAlignment = Alignments.centerVertically;
                    Modifier2 modifier = ColumnKt.paddingSymmetric(companion, 14, 10);
                    MeasurePolicy measurePolicy = AlignmentHelper.rowMeasurePolicy(spaceBy, verticalAlignment, composer2, 54);
                    // The hash of composer2.T, the current local scope and the materialized
                    // modifier are all taken before b0(), because the setter calls after it apply
                    // exactly these values to the node.
                    int hashCode = Long.hashCode(composer2.T);
                    j0_2 compositionLocalScope = composer2.l();
                    Modifier2 composed = ModifierComposer.materialize(composer2, modifier);
                    ComposeNodeFactory.companion.getClass();
                    ComposeNodeConstructor factory = ComposeNodeSetters.constructor;
                    composer2.b0();
                    // composer2.S decides between passing the node factory to k and calling l0();
                    // the setter sequence that follows runs in both cases.
                    if (composer2.S) {
                        composer2.k(factory);
                    } else {
                        composer2.l0();
                    }
                    // The setters run in a fixed order: measure policy, local scope, key hash with
                    // its updater, then modifier; every node-building block in this file repeats
                    // that order.
                    p_2.G(composer2, ComposeNodeSetters.measurePolicySetter, measurePolicy);
                    p_2.G(composer2, ComposeNodeSetters.localMapSetter, compositionLocalScope);
                    p_2.G(composer2, ComposeNodeSetters.keyHashSetter, Integer.valueOf(hashCode));
                    p_2.C(composer2, ComposeNodeSetters.keyHashUpdater);
                    p_2.G(composer2, ComposeNodeSetters.modifierSetter, composed);
                    composer2.X(-1359359683);

                    // The arrow icon is drawn only when cached is true; otherwise the row holds
                    // just the label.
                    if (cached) {
                        // The vector is built on first use and stored in ArrowUpwardIcon.cached,
                        // so every later composition reuses the same ImageVector.
                        ImageVector arrowIcon = ArrowUpwardIcon.cached;
                        if (arrowIcon == null) {
                            ImageVectorBuilder vector = new ImageVectorBuilder(
                                    "Filled.ArrowUpward", 24.0f, 24.0f, 24.0f, 24.0f, 0L,
                                    0, false, 96
                            );
                            int fillType = IconDefaults.fillType;
                            ColorFilter2 colorFilterTint = new ColorFilter2(Color2.BLACK);
                            // The path traces the arrow outline inside the 24 by 24 viewport set
                            // above; relative steps are offsets from the previous point, so from
                            // (4,12) the step 1.41,1.41 lands at (5.41,13.41).
                            PathBuilder pathBuilder = new PathBuilder(1, false);
                            pathBuilder.moveTo(4.0f, 12.0f);
                            pathBuilder.lineToRelative(1.41f, 1.41f);
                            pathBuilder.lineTo(11.0f, 7.83f);
                            pathBuilder.verticalLineTo(20.0f);
                            pathBuilder.horizontalLineToRelative(2.0f);
                            pathBuilder.verticalLineTo(7.83f);
                            pathBuilder.lineToRelative(5.58f, 5.59f);
                            pathBuilder.lineTo(20.0f, 12.0f);
                            pathBuilder.lineToRelative(-8.0f, -8.0f);
                            pathBuilder.lineToRelative(-8.0f, 8.0f);
                            pathBuilder.close();
                            // The finished path is attached to the vector with the black tint
                            // filter created above.
                            ImageVectorBuilder.addPath(vector, pathBuilder.nodes, colorFilterTint);
                            arrowIcon = vector.build();
                            ArrowUpwardIcon.cached = arrowIcon;
                        }
                        IconCompat.Icon(arrowIcon, null, null, 0L, composer2, 48, 12);
                    }
                    composer2.p(false);
                    // The theme is read through the composition local, so the label follows
                    // whatever theme encloses this content.
                    ThemeColors colors = (ThemeColors) composer2.j(AppThemeLocals.localTheme);
                    TextStyleCompat textStyle = colors.typography.labelStyle;

                    // content must be a String here; the label is drawn in the theme's label
                    // style.
                    TextDisplay.Text((String) content, null, 0L, 0L, null, 0L,
                            null, 0L, 0, false, 0, 0, textStyle, composer2, 0, 0, 131070);

                    // Each branch calls p(true) once for every b0() it issues; this row issues one
                    // of each.
                    composer2.p(true);
                }
                return unit;
            }

            case 1: {
                H_2 composer3 = (H_2) composer;
                // Same skip test on the low two bits as kind 0.
                if ((((Number) changedBits).intValue() & 3) == 2 && composer3.z()) {
                    composer3.R();
                } else {
                    ImageVector imageVector;
                    // When cached is true the icon comes from ComposeTheme.icon(); when false the
                    // browser icon is used, built once and kept in OpenInBrowserIcon.cached.
                    if (cached) {
                        imageVector = ComposeTheme.icon();
                    } else {
                        imageVector = OpenInBrowserIcon.cached;
                        if (imageVector == null) {
                            ImageVectorBuilder vector = new ImageVectorBuilder(
                                    "Filled.OpenInBrowser", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96);
                            int fillType = IconDefaults.fillType;
                            ColorFilter2 colorFilterTint = new ColorFilter2(Color2.BLACK);
                            PathBuilder pathBuilder = new PathBuilder(1, false);
                            // The first subpath outlines a rounded box whose bottom edge has a gap
                            // between x 9 and 15; the second, starting at (12,10), draws an upward
                            // arrow whose stem runs from x 11 to 13 down to y 20.
                            pathBuilder.moveTo(19.0f, 4.0f);
                            pathBuilder.lineTo(5.0f, 4.0f);
                            pathBuilder.curveToRelative(-1.11f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f);
                            pathBuilder.verticalLineToRelative(12.0f);
                            pathBuilder.curveToRelative(0.0f, 1.1f, 0.89f, 2.0f, 2.0f, 2.0f);
                            pathBuilder.horizontalLineToRelative(4.0f);
                            pathBuilder.verticalLineToRelative(-2.0f);
                            pathBuilder.lineTo(5.0f, 18.0f);
                            pathBuilder.lineTo(5.0f, 8.0f);
                            pathBuilder.horizontalLineToRelative(14.0f);
                            pathBuilder.verticalLineToRelative(10.0f);
                            pathBuilder.horizontalLineToRelative(-4.0f);
                            pathBuilder.verticalLineToRelative(2.0f);
                            pathBuilder.horizontalLineToRelative(4.0f);
                            pathBuilder.curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f);
                            pathBuilder.lineTo(21.0f, 6.0f);
                            pathBuilder.curveToRelative(0.0f, -1.1f, -0.89f, -2.0f, -2.0f, -2.0f);
                            pathBuilder.close();
                            pathBuilder.moveTo(12.0f, 10.0f);
                            pathBuilder.lineToRelative(-4.0f, 4.0f);
                            pathBuilder.horizontalLineToRelative(3.0f);
                            pathBuilder.verticalLineToRelative(6.0f);
                            pathBuilder.horizontalLineToRelative(2.0f);
                            pathBuilder.verticalLineToRelative(-6.0f);
                            pathBuilder.horizontalLineToRelative(3.0f);
                            pathBuilder.lineToRelative(-4.0f, -4.0f);
                            pathBuilder.close();
                            ImageVectorBuilder.addPath(vector, pathBuilder.nodes, colorFilterTint);
                            imageVector = vector.build();
                            OpenInBrowserIcon.cached = imageVector;
                        }
                    }
                    // content, which must be a String here, goes to IconCompat.Icon right after
                    // the vector; kind 0 passes null in that position.
                    IconCompat.Icon(imageVector, (String) content, null, 0L, composer3, 0, 12);
                }
                return unit;
            }

            default: {
                H_2 composer4 = (H_2) composer;
                // Same skip test on the low two bits as the other branches.
                if ((((Number) changedBits).intValue() & 3) == 2 && composer4.z()) {
                    composer4.R();
                } else {
                    // The card is a column padded by 12, stacking children from the top and
                    // aligning them to the start; its first child is a row with the avatar and the
                    // title column.
                    Modifier2 modifier = ColumnKt.padding(companion, 12);
                    HorizontalAlignment top = ArrangementPresets.top;
                    AlignmentKind start = Alignments.start;
                    ColumnMeasurePolicy measurePolicy = BoxKt.columnMeasurePolicy(top, start, composer4, 0);
                    int hashCode = Long.hashCode(composer4.T);
                    j0_2 compositionLocalScope = composer4.l();
                    Modifier2 composed = ModifierComposer.materialize(composer4, modifier);
                    ComposeNodeFactory.companion.getClass();
                    ComposeNodeConstructor factory = ComposeNodeSetters.constructor;
                    composer4.b0();
                    if (composer4.S) {
                        composer4.k(factory);
                    } else {
                        composer4.l0();
                    }
                    NodeSetter measurePolicySetter = ComposeNodeSetters.measurePolicySetter;
                    p_2.G(composer4, measurePolicySetter, measurePolicy);
                    NodeSetter localMapSetter = ComposeNodeSetters.localMapSetter;
                    p_2.G(composer4, localMapSetter, compositionLocalScope);
                    Integer hash = hashCode;
                    NodeSetter keyHashSetter = ComposeNodeSetters.keyHashSetter;
                    p_2.G(composer4, keyHashSetter, hash);
                    NodeSetterRef keyHashUpdater = ComposeNodeSetters.keyHashUpdater;
                    p_2.C(composer4, keyHashUpdater);
                    NodeSetter modifierSetter = ComposeNodeSetters.modifierSetter;
                    p_2.G(composer4, modifierSetter, composed);

                    // The header row is start-arranged and centred vertically, and its modifier
                    // carries no padding of its own.
                    ArrangementSpec verticalAlignment = Alignments.centerVertically;
                    MeasurePolicy rowPolicy = AlignmentHelper.rowMeasurePolicy(ArrangementPresets.start, verticalAlignment, composer4, 48);
                    int rowHash = Long.hashCode(composer4.T);
                    j0_2 rowLocalScope = composer4.l();
                    Modifier2 rowModifier = ModifierComposer.materialize(composer4, companion);
                    composer4.b0();
                    if (composer4.S) {
                        composer4.k(factory);
                    } else {
                        composer4.l0();
                    }
                    p_2.G(composer4, measurePolicySetter, rowPolicy);
                    p_2.G(composer4, localMapSetter, rowLocalScope);
                    // HashCombiner.applyKeyHash receives the hash with both key-hash setters, and
                    // it sits in the same slot of the setter order as the explicit calls used for
                    // the outer column.
                    HashCombiner.applyKeyHash(rowHash, composer4, keyHashSetter, composer4, keyHashUpdater);
                    p_2.G(composer4, modifierSetter, rowModifier);
                    // This cast requires the object from the second constructor; a String from the
                    // first one would throw ClassCastException.
                    QuestionAnswerPresentation answer = (QuestionAnswerPresentation) content;
                    // The avatar is a URL image of size 32 from avatarUrl, followed by a 10-wide
                    // spacer before the text column.
                    ImageComposablesKt.SizedUrlImage(answer.avatarUrl, 32, null, composer4, 48);
                    ColumnKt.spacer(composer4, SizeModifiers.width(companion, 10));
                    // The weight is the literal 1, so this check passes; coerceAtMost with
                    // Float.MAX_VALUE then leaves it at 1.
                    if (!(1.0F > 0.0)) {
                        Preconditions.illegalArgument("invalid weight; must be greater than zero");
                    }
                    WeightedModifier weighted = new WeightedModifier(SubjectCardKt.coerceAtMost(1.0F, Float.MAX_VALUE), true);
                    ColumnMeasurePolicy textColumnPolicy = BoxKt.columnMeasurePolicy(top, start, composer4, 0);
                    int textColumnHash = Long.hashCode(composer4.T);
                    j0_2 textColumnLocalScope = composer4.l();
                    // The text column's modifier is the weighted one, so within the header row
                    // only this column carries a weight.
                    Modifier2 textColumnModifier = ModifierComposer.materialize(composer4, weighted);
                    composer4.b0();
                    if (composer4.S) {
                        composer4.k(factory);
                    } else {
                        composer4.l0();
                    }
                    p_2.G(composer4, measurePolicySetter, textColumnPolicy);
                    p_2.G(composer4, localMapSetter, textColumnLocalScope);
                    HashCombiner.applyKeyHash(textColumnHash, composer4, keyHashSetter, composer4, keyHashUpdater);
                    p_2.G(composer4, modifierSetter, textColumnModifier);
                    TextStyleCompat titleStyle = AppThemeAccess.typography(composer4).bodyStyle;
                    FontWeightCompat titleWeight = FontWeightCompat.titleWeight;
                    long titleColor = AppThemeAccess.colorScheme(composer4).titleColor;
                    // The title is drawn in the body style with the title weight and the colour
                    // scheme's title colour.
                    TextDisplay.Text(answer.title, null, titleColor, 0L, titleWeight, 0L, null, 0L, 0, false, 0, 0, titleStyle, composer4, 1572864, 0, 131002);
                    // These two p(true) calls follow the text column and the header row, which
                    // leaves one more for the card column at the end, so everything below is
                    // emitted inside the card column after the header.
                    composer4.p(true);
                    composer4.p(true);
                    // Each optional section sits between an X call with its own key and a p(false)
                    // call, so the composer sees the same calls around the section whether it
                    // shows or not.
                    composer4.X(997774514);
                    // The excerpt and its 8-high spacer appear only when StringUtils.isBlank
                    // reports it non-blank, and it is drawn in the body colour.
                    if (!StringUtils.isBlank(answer.excerpt)) {
                        ColumnKt.spacer(composer4, SizeModifiers.height(companion, 8));
                        TextStyleCompat excerptStyle = AppThemeAccess.typography(composer4).bodyStyle;
                        long excerptColor = AppThemeAccess.colorScheme(composer4).bodyColor;
                        TextDisplay.Text(answer.excerpt, null, excerptColor, 0L, null, 0L, null, 0L, 2, false, 5, 0, excerptStyle, composer4, 0, 24960, 110586);
                    }
                    composer4.p(false);
                    composer4.X(997788251);
                    // Tags appear only for a non-empty list; the flow row is given spacings of 16
                    // and 4 and renders its items through a FlowContentLambda built from the
                    // answer.
                    if (!answer.tags.isEmpty()) {
                        ColumnKt.spacer(composer4, SizeModifiers.height(companion, 8));
                        ColumnKt.flowRow(null, ArrangementPresets.spacedBy(16), ArrangementPresets.spacedBy(4), null, 0, 0,
                                ComposableLambdaKt.composableLambda(-330797761, new FlowContentLambda(0, answer), composer4), composer4, 1573296, 57);
                    }
                    composer4.p(false);
                    float gap = 8;
                    ColumnKt.spacer(composer4, SizeModifiers.height(companion, gap));
                    // The timestamp is always shown, after an 8-high spacer, formatted by
                    // StatsFormatters.formatTimestamp in the small style and muted colour.
                    String time = StatsFormatters.formatTimestamp(answer.timestamp);
                    TextStyleCompat timeStyle = AppThemeAccess.typography(composer4).smallStyle;
                    TextDisplay.Text(time, null, AppThemeAccess.colorScheme(composer4).mutedColor, 0L, null, 0L, null, 0L, 0, false, 0, 0, timeStyle, composer4, 0, 0, 131066);
                    composer4.X(997809912);
                    // When cached is false, one more small muted note follows the time; cached
                    // answers show nothing after the time.
                    if (!cached) {
                        ColumnKt.spacer(composer4, SizeModifiers.height(companion, gap));
                        TextStyleCompat noteStyle = AppThemeAccess.typography(composer4).smallStyle;
                        TextDisplay.Text("\u672a\u7f13\u5b58\u8be5\u56de\u7b54\uff0c\u65e0\u6cd5\u5c55\u5f00", null,
                                AppThemeAccess.colorScheme(composer4).mutedColor, 0L, null, 0L, null, 0L, 0, false, 0, 0, noteStyle, composer4, 6, 0, 131066);
                    }
                    composer4.p(false);
                    composer4.p(true);
                }
                return unit;
            }
        }
    }
}
