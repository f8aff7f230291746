/*
 * Emits one of nineteen UI fragments for a captured label string, chosen in invoke by the variant
 * field: variants 0 to 17 each have a case, and any other value falls to the default. Every branch
 * casts the first argument to the H_2 composer and checks the low two bits of the second argument
 * before drawing anything. Most branches emit a TextDisplay.Text, some styled and coloured from
 * the ThemeColors read through AppThemeLocals.LocalThemeColors. Two branches build a column layout
 * node step by step, and two draw vector icons that are built once and kept in static caches
 * shared by every instance.
 */
package app.ui.content;

import app.graphics.ColorValues;
import app.graphics.SolidBrush;

import app.paths.PathBuilder;

import app.vector.IconDefaults;
import app.vector.ImageVector;
import app.vector.ImageVectorBuilder;

import app.compose.material.AppThemeLocals;
import app.compose.material.IconCompat;
import app.compose.material.TextDisplay;
import app.compose.material.ThemeColors;

import androidx.compose.runtime.H_2;
import androidx.compose.runtime.Z0_2;
import androidx.compose.runtime.j0_2;
import androidx.compose.runtime.p_2;

import app.indexrecord.dispatch.AnnotatedText;
import app.indexrecord.dispatch.TextStyleCompat;

import app.stats.FilterDialogKt;
import app.stats.ImageComposablesKt;
import app.stats.StringAnnotator;

import app.core.ArrowBackCache;
import app.core.EmojiEventsCache;

import app.metadata.RecordSources;

import app.font.Scheme;

import app.node.ComposeNodeConstructor;
import app.node.ComposeNodeFactory;
import app.node.ComposeNodeSetters;

import app.layout.ArrangementPresets;
import app.layout.ColumnKt;
import app.layout.ColumnLayoutMeasure;
import app.layout.ColumnPolicy;
import app.layout.SizeModifiers;

import app.modifier.Alignments;
import app.modifier.HorizontalAlignment;
import app.modifier.Modifier2;
import app.modifier.ModifierComposer;
import app.modifier.ModifierCompanion;

import app.function.BindAction;

import app.base.Unit;

/**
 * One instance serves one variant, and the label is its only data. Depending on variant, the same
 * string is used as an image source, plain or styled text, an annotated string, or the second
 * argument of an icon call.
 */
public final class ScreenContentLambda implements BindAction {
    public final int variant;
    public final String label;

    /**
     * The label is not checked. A null label reaches whichever composable the variant selects, and
     * in variant 3 the concat call would throw NullPointerException.
     */
    public ScreenContentLambda(String label, int variant) {
        this.variant = variant;
        this.label = label;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        String text = this.label;
        ModifierCompanion companion = ModifierCompanion.INSTANCE;
        Unit unit = Unit.INSTANCE;
        switch (this.variant) {
            case 0: {
                H_2 composer = (H_2) first;
                // This skip check is shared by every branch. When the second argument's low two
                // bits equal 2 and composer.z() returns true, only composer.R() is called and
                // nothing is emitted. For example, a second value of 6 gives 6 & 3 = 2, so the
                // outcome depends on composer.z(); a value of 3 gives 3 and always emits. The
                // second argument must be a Number or the cast throws.
                if ((((Number) second).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    // The label is handed to UrlImage as its source, with a modifier that fills
                    // the available size.
                    ImageComposablesKt.UrlImage(text, SizeModifiers.Fill, composer, 48);
                }
                return unit;
            }
            case 1: {
                H_2 composer = (H_2) first;
                if ((((Number) second).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    // Variant 1 builds a column node step by step. It first gathers the measure
                    // policy (top arrangement, centred horizontally), the composition local map, a
                    // key hash from composer.T and the materialized padded modifier, then applies
                    // them to the node in that order.
                    HorizontalAlignment centerHorizontally = Alignments.centerHorizontally;
                    Modifier2 modifier = ColumnKt.padding(companion, 6, 3);
                    ColumnPolicy measurePolicy = ColumnLayoutMeasure.columnMeasurePolicy(ArrangementPresets.Top, centerHorizontally, composer, 48);
                    // composer.T is a long, and Long.hashCode folds it to an int as (int)(v ^ (v
                    // >>> 32)), so both its upper and lower halves affect the key.
                    int keyHash = Long.hashCode(composer.T);
                    j0_2 localMap = composer.l();
                    Modifier2 materialized = ModifierComposer.materialize(composer, modifier);
                    ComposeNodeFactory.Companion.getClass();
                    ComposeNodeConstructor constructor = ComposeNodeSetters.Constructor;
                    // Emit the column layout node
                    composer.b0();
                    // When composer.S is true, the node is created by passing the shared
                    // Constructor to composer.k. Otherwise composer.l0() is called and the
                    // constructor goes unused.
                    if (composer.S) {
                        composer.k(constructor);
                    } else {
                        composer.l0();
                    }
                    // The four gathered values are applied through p_2.G. ApplyNodeCheck goes
                    // through p_2.C with no value, between the key hash and the modifier.
                    p_2.G(composer, ComposeNodeSetters.SetMeasurePolicy, measurePolicy);
                    p_2.G(composer, ComposeNodeSetters.SetCompositionLocalMap, localMap);
                    p_2.G(composer, ComposeNodeSetters.SetCompositeKeyHash, keyHash);
                    p_2.C(composer, ComposeNodeSetters.ApplyNodeCheck);
                    p_2.G(composer, ComposeNodeSetters.SetModifier, materialized);
                    // EmojiEventsCache.icon is a static slot shared by every instance. Only when
                    // it is null is the path below built; after that, every variant 1 call reuses
                    // the same ImageVector.
                    ImageVector emojiEvents = EmojiEventsCache.icon;
                    // Build and cache the icon on first use
                    if (emojiEvents == null) {
                        // All four size arguments are 24, and the path coordinates below stay
                        // between 3 and 21 inside that square. The shapes are filled with a black
                        // SolidBrush.
                        ImageVectorBuilder builder = new ImageVectorBuilder("Outlined.EmojiEvents", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96);
                        int fillType = IconDefaults.defaultFillType;
                        SolidBrush fill = new SolidBrush(ColorValues.black);
                        PathBuilder path = new PathBuilder(1, false);
                        // The first subpath traces the outer outline and ends with close(). Each
                        // later moveTo starts another closed subpath, and all of them are added as
                        // one node list.
                        path.moveTo(19.0F, 5.0F);
                        path.horizontalLineToRelative(-2.0F);
                        path.verticalLineTo(3.0F);
                        path.horizontalLineTo(7.0F);
                        path.verticalLineToRelative(2.0F);
                        path.horizontalLineTo(5.0F);
                        path.curveTo(3.9F, 5.0F, 3.0F, 5.9F, 3.0F, 7.0F);
                        path.verticalLineToRelative(1.0F);
                        path.curveToRelative(0.0F, 2.55F, 1.92F, 4.63F, 4.39F, 4.94F);
                        path.curveToRelative(0.63F, 1.5F, 1.98F, 2.63F, 3.61F, 2.96F);
                        path.verticalLineTo(19.0F);
                        path.horizontalLineTo(7.0F);
                        path.verticalLineToRelative(2.0F);
                        path.horizontalLineToRelative(10.0F);
                        path.verticalLineToRelative(-2.0F);
                        path.horizontalLineToRelative(-4.0F);
                        path.verticalLineToRelative(-3.1F);
                        path.curveToRelative(1.63F, -0.33F, 2.98F, -1.46F, 3.61F, -2.96F);
                        path.curveTo(19.08F, 12.63F, 21.0F, 10.55F, 21.0F, 8.0F);
                        path.verticalLineTo(7.0F);
                        path.curveTo(21.0F, 5.9F, 20.1F, 5.0F, 19.0F, 5.0F);
                        path.close();
                        // The three remaining subpaths start at (5,8), (12,14) and (19,8), each
                        // closed before the next begins.
                        path.moveTo(5.0F, 8.0F);
                        path.verticalLineTo(7.0F);
                        path.horizontalLineToRelative(2.0F);
                        path.verticalLineToRelative(3.82F);
                        path.curveTo(5.84F, 10.4F, 5.0F, 9.3F, 5.0F, 8.0F);
                        path.close();
                        path.moveTo(12.0F, 14.0F);
                        path.curveToRelative(-1.65F, 0.0F, -3.0F, -1.35F, -3.0F, -3.0F);
                        path.verticalLineTo(5.0F);
                        path.horizontalLineToRelative(6.0F);
                        path.verticalLineToRelative(6.0F);
                        path.curveTo(15.0F, 12.65F, 13.65F, 14.0F, 12.0F, 14.0F);
                        path.close();
                        path.moveTo(19.0F, 8.0F);
                        path.curveToRelative(0.0F, 1.3F, -0.84F, 2.4F, -2.0F, 2.82F);
                        path.verticalLineTo(7.0F);
                        path.horizontalLineToRelative(2.0F);
                        path.verticalLineTo(8.0F);
                        path.close();
                        // The cache is written only after build() returns, so an exception while
                        // building leaves the slot null and the next call tries again.
                        ImageVectorBuilder.addPath(builder, path.nodes, fill);
                        emojiEvents = builder.build();
                        EmojiEventsCache.icon = emojiEvents;
                    }
                    Z0_2 local = AppThemeLocals.LocalThemeColors;
                    // The icon tint and the text colour both come from colors.primary, each read
                    // separately through composer.j with the same local.
                    long iconColor = ((ThemeColors) composer.j(local)).colors.primary;
                    // A 4-unit spacer separates the 14-unit icon from the label. The column's
                    // centred horizontal alignment lines both up on one vertical axis.
                    IconCompat.Icon(emojiEvents, null, SizeModifiers.size(companion, 14), iconColor, composer, 432, 0);
                    ColumnKt.spacer(composer, SizeModifiers.height(companion, 4));
                    TextStyleCompat style = ((ThemeColors) composer.j(local)).typography.bodyLarge;
                    Scheme medium = Scheme.Medium;
                    long l = ((ThemeColors) composer.j(local)).colors.primary;
                    TextDisplay.Text(this.label, null, l, 0L, medium, 0L, null, 0L, 2, false, 1, 0, style, composer, 1572864, 24960, 110522);
                    // composer.p(true) follows every child call and, like composer.b0() above,
                    // runs only in the emitting branch, so a skipped composition calls neither.
                    composer.p(true);
                }
                return unit;
            }
            case 2: {
                H_2 composer = (H_2) first;
                if ((((Number) second).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    // Variant 2 shows the label in bodyLarge and the onSurface colour, with 6 and
                    // 2 passed to ColumnKt.padding.
                    Z0_2 local = AppThemeLocals.LocalThemeColors;
                    TextStyleCompat style = ((ThemeColors) composer.j(local)).typography.bodyLarge;
                    long l = ((ThemeColors) composer.j(local)).colors.onSurface;
                    Modifier2 modifier = ColumnKt.padding(companion, 6, 2);
                    TextDisplay.Text(this.label, modifier, l, 0L, null, 0L, null, 0L, 0, false, 0, 0, style, composer, 48, 0, 131064);
                }
                return unit;
            }
            case 3: {
                H_2 composer = (H_2) first;
                if ((((Number) second).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    // f = 4 is used three times: as the second and fourth padding values, and as
                    // the spacedBy gap between the column's children.
                    float f = 4;
                    Modifier2 modifier = ColumnKt.paddingFloats(companion, 10, f, 6, f);
                    HorizontalAlignment centerHorizontally = Alignments.centerHorizontally;
                    ColumnPolicy measurePolicy = ColumnLayoutMeasure.columnMeasurePolicy(ArrangementPresets.spacedBy(f), centerHorizontally, composer, 54);
                    int keyHash = Long.hashCode(composer.T);
                    j0_2 localMap = composer.l();
                    Modifier2 materialized = ModifierComposer.materialize(composer, modifier);
                    ComposeNodeFactory.Companion.getClass();
                    ComposeNodeConstructor constructor = ComposeNodeSetters.Constructor;
                    // Emit the column layout node
                    composer.b0();
                    if (composer.S) {
                        composer.k(constructor);
                    } else {
                        composer.l0();
                    }
                    p_2.G(composer, ComposeNodeSetters.SetMeasurePolicy, measurePolicy);
                    p_2.G(composer, ComposeNodeSetters.SetCompositionLocalMap, localMap);
                    p_2.G(composer, ComposeNodeSetters.SetCompositeKeyHash, keyHash);
                    p_2.C(composer, ComposeNodeSetters.ApplyNodeCheck);
                    p_2.G(composer, ComposeNodeSetters.SetModifier, materialized);
                    // The shown text is the label followed by a fixed one-character suffix. concat
                    // builds a new string on every composition.
                    String string3 = text.concat("\u5427");
                    // Unlike the other column, this text uses the fixed ColorValues.black rather
                    // than a theme colour, so it does not follow the theme.
                    long l = ColorValues.black;
                    TextStyleCompat style = ((ThemeColors) composer.j(AppThemeLocals.LocalThemeColors)).typography.bodyLarge;
                    TextDisplay.Text(string3, null, l, 0L, Scheme.Medium, 0L, null, 0L, 0, false, 0, 0, style, composer, 1573248, 0, 131002);
                    composer.p(true);
                }
                return unit;
            }
            case 4: {
                H_2 composer = (H_2) first;
                if ((((Number) second).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    // Variant 4 differs from variant 2 by using bodyMedium instead of bodyLarge
                    // and 12 and 6 as the padding values.
                    Modifier2 modifier = ColumnKt.padding(companion, 12, 6);
                    Z0_2 local = AppThemeLocals.LocalThemeColors;
                    TextStyleCompat style = ((ThemeColors) composer.j(local)).typography.bodyMedium;
                    long l = ((ThemeColors) composer.j(local)).colors.onSurface;
                    TextDisplay.Text(this.label, modifier, l, 0L, null, 0L, null, 0L, 1, false, 1, 0, style, composer, 48, 28032, 102392);
                }
                return unit;
            }
            case 5: {
                H_2 composer = (H_2) first;
                if ((((Number) second).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    // Variants 5, 6, 7, 9 and 11 make this identical call, passing null or 0 for
                    // modifier, colour and style, so editing one case leaves the others unchanged.
                    TextDisplay.Text(this.label, null, 0L, 0L, null, 0L, null, 0L, 0, false, 1, 0, null, composer, 0, 24576, 245758);
                }
                return unit;
            }
            case 6: {
                H_2 composer = (H_2) first;
                if ((((Number) second).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    TextDisplay.Text(this.label, null, 0L, 0L, null, 0L, null, 0L, 0, false, 1, 0, null, composer, 0, 24576, 245758);
                }
                return unit;
            }
            case 7: {
                H_2 composer = (H_2) first;
                if ((((Number) second).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    TextDisplay.Text(this.label, null, 0L, 0L, null, 0L, null, 0L, 0, false, 1, 0, null, composer, 0, 24576, 245758);
                }
                return unit;
            }
            case 8: {
                H_2 composer = (H_2) first;
                if ((((Number) second).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    // The label first goes through FilterDialogKt.getPlatformLabel, and the
                    // returned string is shown instead of the raw label.
                    TextDisplay.Text(FilterDialogKt.getPlatformLabel(text), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                }
                return unit;
            }
            case 9: {
                H_2 composer = (H_2) first;
                if ((((Number) second).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    TextDisplay.Text(this.label, null, 0L, 0L, null, 0L, null, 0L, 0, false, 1, 0, null, composer, 0, 24576, 245758);
                }
                return unit;
            }
            case 10: {
                H_2 composer = (H_2) first;
                if ((((Number) second).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    Object sources = RecordSources.recordTypesByPlatform;
                    // The displayed text is the string RecordSources.displayName returns for the
                    // label; the recordTypesByPlatform value read above is not passed on.
                    TextDisplay.Text(RecordSources.displayName(text), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                }
                return unit;
            }
            case 11: {
                H_2 composer = (H_2) first;
                if ((((Number) second).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    TextDisplay.Text(this.label, null, 0L, 0L, null, 0L, null, 0L, 0, false, 1, 0, null, composer, 0, 24576, 245758);
                }
                return unit;
            }
            case 12: {
                H_2 composer = (H_2) first;
                if ((((Number) second).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    // Variants 12 and 16 share this exact call. It differs from the variant 5 call
                    // in the eleventh argument (0 instead of 1) and in the last two integers.
                    TextDisplay.Text(this.label, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                }
                return unit;
            }
            case 13: {
                H_2 composer = (H_2) first;
                if ((((Number) second).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    // Variant 13 applies bodyLarge with no modifier or colour; variant 17 does the
                    // same with titleLarge.
                    TextStyleCompat style = ((ThemeColors) composer.j(AppThemeLocals.LocalThemeColors)).typography.bodyLarge;
                    TextDisplay.Text(this.label, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, style, composer, 0, 0, 131070);
                }
                return unit;
            }
            case 14: {
                H_2 composer = (H_2) first;
                if ((((Number) second).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    Z0_2 local = AppThemeLocals.LocalThemeColors;
                    TextStyleCompat style = ((ThemeColors) composer.j(local)).typography.bodyLarge;
                    long l = ((ThemeColors) composer.j(local)).colors.onSurface;
                    // Variant 14 matches variant 2 except that its padding values are 8 and 4
                    // instead of 6 and 2.
                    Modifier2 modifier = ColumnKt.padding(companion, 8, 4);
                    TextDisplay.Text(this.label, modifier, l, 0L, null, 0L, null, 0L, 0, false, 0, 0, style, composer, 48, 0, 131064);
                }
                return unit;
            }
            case 15: {
                H_2 composer = (H_2) first;
                if ((((Number) second).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    // ArrowBackCache.icon follows the same build-once pattern as the emoji icon,
                    // in its own static slot.
                    ImageVector arrowBack = ArrowBackCache.icon;
                    // Build and cache the icon on first use
                    if (arrowBack == null) {
                        // The boolean is true here, where the emoji builder passes false; the
                        // other builder arguments match.
                        ImageVectorBuilder builder = new ImageVectorBuilder("AutoMirrored.Filled.ArrowBack", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0,
                                true, 96);
                        int fillType = IconDefaults.defaultFillType;
                        SolidBrush fill = new SolidBrush(ColorValues.black);
                        PathBuilder path = new PathBuilder(1, false);
                        // A single closed subpath, traced as follows. From (20,11) it runs left to
                        // (7.83,11), then diagonally to (13.42,5.41) and on to (12,4). It
                        // continues to (4,12), then to (12,20) and (13.41,18.59), back to
                        // (7.83,13), right to (20,13) and up 2 units before closing.
                        path.moveTo(20.0F, 11.0F);
                        path.horizontalLineTo(7.83F);
                        path.lineToRelative(5.59F, -5.59F);
                        path.lineTo(12.0F, 4.0F);
                        path.lineToRelative(-8.0F, 8.0F);
                        path.lineToRelative(8.0F, 8.0F);
                        path.lineToRelative(1.41F, -1.41F);
                        path.lineTo(7.83F, 13.0F);
                        path.horizontalLineTo(20.0F);
                        path.verticalLineToRelative(-2.0F);
                        path.close();
                        ImageVectorBuilder.addPath(builder, path.nodes, fill);
                        arrowBack = builder.build();
                        ArrowBackCache.icon = arrowBack;
                    }
                    // The label goes in the second argument, the slot where variant 1 passes null;
                    // no size modifier or tint is given.
                    IconCompat.Icon(arrowBack, this.label, null, 0L, composer, 0, 12);
                }
                return unit;
            }
            case 16: {
                H_2 composer = (H_2) first;
                if ((((Number) second).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    TextDisplay.Text(this.label, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                }
                return unit;
            }
            case 17: {
                H_2 composer = (H_2) first;
                if ((((Number) second).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    TextStyleCompat style = ((ThemeColors) composer.j(AppThemeLocals.LocalThemeColors)).typography.titleLarge;
                    TextDisplay.Text(this.label, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, style, composer, 0, 0, 131070);
                }
                return unit;
            }
            default: {
                H_2 composer = (H_2) first;
                if ((((Number) second).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    // Default covers variant values outside 0 to 17. StringAnnotator.annotate,
                    // which also takes the composer, turns the label into AnnotatedText, shown in
                    // bodySmall and the secondary colour inside 8 units of padding on every side.
                    AnnotatedText annotated = StringAnnotator.annotate(text, composer);
                    Z0_2 local = AppThemeLocals.LocalThemeColors;
                    TextStyleCompat style = ((ThemeColors) composer.j(local)).typography.bodySmall;
                    TextDisplay.StyledText(annotated, ColumnKt.paddingAll(companion, 8), ((ThemeColors) composer.j(local)).colors.secondary, 0L, null, null, 0L, 0L, 2, false, 3, 0, null,
                            null, style, composer, 48, 24960, 241656);
                }
                return unit;
            }
        }
    }
}
