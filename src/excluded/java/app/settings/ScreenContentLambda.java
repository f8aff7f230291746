/*
 * Renders the bodies for this package's composable slots. A single class serves seventeen bodies,
 * and the selector fixed at construction decides which one invoke runs. Each body casts its
 * arguments to a composer and a change mask. It calls R() when the mask's low two bits equal 2 and
 * z() returns true, and otherwise emits content through TextDisplay, IconCompat, SurfaceChip or
 * EmptyStateKt, with colours and typography read from AppThemeLocals.themeColors. The
 * ComposableLambda holders in this package wrap the static instances, and selector 3 nests another
 * holder's body inside its own layout.
 */
package app.settings;

import graphics.Colors;
import graphics.SolidColorBrush;

import paths.PathBuilder;

import vector.IconDefaults;
import vector.ImageVector;
import vector.ImageVectorBuilder;

import app.compose.material.IconCompat;
import app.compose.material.SurfaceChip;
import app.compose.material.TextDisplay;
import app.compose.material.AppThemeLocals;
import app.compose.material.ThemeColors;

import androidx.compose.runtime.H_2;
import androidx.compose.runtime.Z0_2;
import androidx.compose.runtime.j0_2;
import androidx.compose.runtime.p_2;

import app.core.IconHolder;
import app.core.StringResources;

import app.lambdas.HashCombiner;

import app.indexrecord.dispatch.TextStyleCompat;

import shape.ShapeFactory;

import font.Scheme;

import layout.AlignmentHelper;
import layout.ArrangementPresets;
import layout.ColumnKt;
import layout.ColumnLayoutMeasure;
import layout.ColumnPolicies;
import layout.HorizontalAlignmentSpec;
import layout.MeasurePolicy;
import layout.SizeModifiers;

import ui.Alignments;
import ui.ArrangementSpec;
import ui.Modifier2;
import ui.ModifierCompanion;
import ui.ModifierComposer;

import node.ComposeNodeConstructor;
import node.ComposeNodeFactory;
import node.ComposeNodeSetters;
import node.NodeSetter;
import node.NodeSetterRef;

import app.stats.EmptyStateKt;

import functions.BindAction;

import base.Unit;

/**
 * invoke takes the composer first and the change mask second, and casts both without checking, so
 * arguments of any other type throw ClassCastException.
 */
public final class ScreenContentLambda implements BindAction {
    /**
     * There is one static instance for each selector from 0 to 16. The holder classes reference
     * these instances instead of constructing new ones, so each body object is shared everywhere
     * it is used.
     */
    public static final ScreenContentLambda pageContent0 = new ScreenContentLambda(0);
    public static final ScreenContentLambda pageContent1 = new ScreenContentLambda(1);
    public static final ScreenContentLambda pageContent2 = new ScreenContentLambda(2);
    public static final ScreenContentLambda pageContent3 = new ScreenContentLambda(3);
    public static final ScreenContentLambda pageContent4 = new ScreenContentLambda(4);
    public static final ScreenContentLambda pageContent5 = new ScreenContentLambda(5);
    public static final ScreenContentLambda pageContent6 = new ScreenContentLambda(6);
    public static final ScreenContentLambda pageContent7 = new ScreenContentLambda(7);
    public static final ScreenContentLambda pageContent8 = new ScreenContentLambda(8);
    public static final ScreenContentLambda pageContent9 = new ScreenContentLambda(9);
    public static final ScreenContentLambda pageContent10 = new ScreenContentLambda(10);
    public static final ScreenContentLambda pageContent11 = new ScreenContentLambda(11);
    public static final ScreenContentLambda pageContent12 = new ScreenContentLambda(12);
    public static final ScreenContentLambda pageContent13 = new ScreenContentLambda(13);
    public static final ScreenContentLambda pageContent14 = new ScreenContentLambda(14);
    public static final ScreenContentLambda pageContent15 = new ScreenContentLambda(15);
    public static final ScreenContentLambda pageContent16 = new ScreenContentLambda(16);
    /**
     * Chooses the branch in invoke. Selectors 0 to 15 have their own cases; 16, and any value
     * outside 0 to 15, falls to the default empty-state case.
     */
    public final int selector;

    public ScreenContentLambda(int i) {
        this.selector = i;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        switch (this.selector) {
            case 0:
                H_2 composer = (H_2) p0;
                int changed = ((Number) p1).intValue();
                // Example: changed = 6 gives 6 & 3 = 2, so if z() is also true, R() runs and
                // nothing is drawn. changed = 7 gives 3, so the text is always drawn. Every case
                // opens with this same test.
                if ((changed & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    // Formats a string resource with a two-value argument array (a string and an
                    // int). The result is drawn with symmetric padding of 10 and 4, the
                    // onPrimaryContainer colour, regular weight and labelMedium style.
                    // PrimaryComposables.lambda0 wraps this body.
                    TextDisplay.show(StringResources.formatStringResource(2131623977, new Object[]{"0.11.0", 129}, composer), ColumnKt.paddingSymmetric(ModifierCompanion.INSTANCE, 10, 4), ((ThemeColors) composer.j(AppThemeLocals.themeColors)).colors.onPrimaryContainer, 0L, Scheme.regular, 0L, null, 0L, 0, false, 0, 0, ((ThemeColors) composer.j(AppThemeLocals.themeColors)).typography.labelMedium, composer, 1572912, 0, 131000);
                }
                break;
            case 1:
                H_2 composer2 = (H_2) p0;
                int changed2 = ((Number) p1).intValue();
                if ((changed2 & 3) == 2 && composer2.z()) {
                    composer2.R();
                } else {
                    // Title text in medium weight and titleLarge style, with no modifier and no
                    // colour given. PrimaryComposables.lambda2 wraps this body.
                    TextDisplay.show(StringResources.stringResource(2131623971, composer2), (Modifier2) null, 0L, 0L, Scheme.medium, 0L, null, 0L, 0, false, 0, 0, ((ThemeColors) composer2.j(AppThemeLocals.themeColors)).typography.titleLarge, composer2, 1572864, 0, 131006);
                }
                break;
            case 2:
                H_2 composer3 = (H_2) p0;
                int changed3 = ((Number) p1).intValue();
                if ((changed3 & 3) == 2 && composer3.z()) {
                    composer3.R();
                } else {
                    // A fixed literal rather than a string resource, so it is not localised. It is
                    // drawn in onPrimary with labelSmall and padding of 6 and 2, and sits on the
                    // primary-coloured chip that selector 3 builds through
                    // PrimaryComposables.lambda3.
                    TextDisplay.show("GPL-3.0", ColumnKt.paddingSymmetric(ModifierCompanion.INSTANCE, 6, 2), ((ThemeColors) composer3.j(AppThemeLocals.themeColors)).colors.onPrimary, 0L, null, 0L, null, 0L, 0, false, 0, 0, ((ThemeColors) composer3.j(AppThemeLocals.themeColors)).typography.labelSmall, composer3, 54, 0, 131064);
                }
                break;
            case 3:
                H_2 composer4 = (H_2) p0;
                int changed4 = ((Number) p1).intValue();
                if ((changed4 & 3) == 2 && composer4.z()) {
                    composer4.R();
                } else {
                    // Outer column node
                    Modifier2 modifierPadding = ColumnKt.padding(ModifierCompanion.INSTANCE, 12);
                    // The column's children stack from the top and start at the top-start corner,
                    // inside the 12-unit padding.
                    ColumnLayoutMeasure measurePolicy = ColumnPolicies.measurePolicy(ArrangementPresets.arrangementTop, Alignments.topStart, composer4, 0);
                    // The values from T, l() and the materialized modifier are gathered before the
                    // node is set up. They are then written in a fixed order: measure policy,
                    // local map, hash, init setter, modifier. The row below repeats this order.
                    int compoundKeyHash = Long.hashCode(composer4.T);
                    j0_2 localMap = composer4.l();
                    Modifier2 modifierMaterialize = ModifierComposer.materialize(composer4, modifierPadding);
                    ComposeNodeConstructor.companion.getClass();
                    ComposeNodeFactory factory = ComposeNodeSetters.factory;
                    composer4.b0();
                    // Whether k(factory) or l0() runs depends on the S flag. Both branches are
                    // followed by the same setter writes.
                    if (composer4.S) {
                        composer4.k(factory);
                    } else {
                        composer4.l0();
                    }
                    NodeSetterRef setMeasurePolicy = ComposeNodeSetters.setMeasurePolicy;
                    p_2.G(composer4, setMeasurePolicy, measurePolicy);
                    NodeSetterRef setLocalMap = ComposeNodeSetters.setLocalMap;
                    p_2.G(composer4, setLocalMap, localMap);
                    Integer hash = compoundKeyHash;
                    NodeSetterRef setHash = ComposeNodeSetters.setHash;
                    p_2.G(composer4, setHash, hash);
                    NodeSetter initRef = ComposeNodeSetters.initRef;
                    p_2.C(composer4, initRef);
                    NodeSetterRef setModifier = ComposeNodeSetters.setModifier;
                    p_2.G(composer4, setModifier, modifierMaterialize);
                    // Row with the title and the badge
                    ArrangementSpec arrangementSpec = Alignments.verticalCenter;
                    HorizontalAlignmentSpec it = ArrangementPresets.centerHorizontal;
                    // The row takes the full width (fraction 1.0) and is measured with
                    // ArrangementPresets.centerHorizontal and Alignments.verticalCenter.
                    Modifier2 modifierFillWidth = SizeModifiers.fillMaxWidth(ModifierCompanion.INSTANCE, 1.0F);
                    MeasurePolicy measurePolicy2 = AlignmentHelper.rowMeasurePolicy(it, arrangementSpec, composer4, 54);
                    int compoundKeyHash2 = Long.hashCode(composer4.T);
                    j0_2 localMap2 = composer4.l();
                    Modifier2 modifierMaterialize2 = ModifierComposer.materialize(composer4, modifierFillWidth);
                    composer4.b0();
                    if (composer4.S) {
                        composer4.k(factory);
                    } else {
                        composer4.l0();
                    }
                    p_2.G(composer4, setMeasurePolicy, measurePolicy2);
                    p_2.G(composer4, setLocalMap, localMap2);
                    // HashCombiner.updateHash receives both the hash setter and initRef, where the
                    // column made two separate G and C calls for these.
                    HashCombiner.updateHash(compoundKeyHash2, composer4, setHash, composer4, initRef);
                    p_2.G(composer4, setModifier, modifierMaterialize2);
                    String strStringResource = StringResources.stringResource(2131623964, composer4);
                    Z0_2 themeLocal = AppThemeLocals.themeColors;
                    TextStyleCompat titleStyle = ((ThemeColors) composer4.j(themeLocal)).typography.titleSmall;
                    Scheme medium = Scheme.medium;
                    TextDisplay.show(strStringResource, null, ((ThemeColors) composer4.j(themeLocal)).colors.onSurface, 0L, medium, 0L, null, 0L, 0, false, 0, 0, titleStyle, composer4, 1572864, 0, 131002);
                    // The same value 4 sets the chip's corner radius and the height of the spacer
                    // under the row.
                    float spacing = 4;
                    // Places the chip after the title in the row. The chip has corners rounded by
                    // 4, the primary colour as its background, and PrimaryComposables.lambda3 (the
                    // selector 2 badge text) as its content.
                    SurfaceChip.surface(null, ShapeFactory.rounded(spacing), ((ThemeColors) composer4.j(themeLocal)).colors.primary, 0L, 0.0F, 0.0F, null, PrimaryComposables.lambda3, composer4, 12582912, 121);
                    // The spacer and subtitle are emitted after this p(true), and a second p(true)
                    // follows the subtitle. There is one p(true) for each of the two node setups
                    // above.
                    composer4.p(true);
                    ColumnKt.spacer(composer4, SizeModifiers.height(ModifierCompanion.INSTANCE, spacing));
                    // The subtitle sits below the 4-unit spacer and uses bodySmall in
                    // onSurfaceVariant.
                    String subtitle = StringResources.stringResource(2131623963, composer4);
                    TextStyleCompat subtitleStyle = ((ThemeColors) composer4.j(themeLocal)).typography.bodySmall;
                    TextDisplay.show(subtitle, null, ((ThemeColors) composer4.j(themeLocal)).colors.onSurfaceVariant, 0L, null, 0L, null, 0L, 0, false, 0, 0, subtitleStyle, composer4, 0, 0, 131066);
                    composer4.p(true);
                }
                break;
            case 4:
                H_2 composer5 = (H_2) p0;
                int changed5 = ((Number) p1).intValue();
                if ((changed5 & 3) == 2 && composer5.z()) {
                    composer5.R();
                } else {
                    // Plain text body: it passes null or zero for modifier, colours, weight and
                    // style. Selectors 5 to 8 and 11 to 15 have the same shape and differ only in
                    // the string resource. ItemComposables.lambda9 wraps this body.
                    TextDisplay.show(StringResources.stringResource(2131624051, composer5), (Modifier2) null, 0L, 0L, (Scheme) null, 0L, null, 0L, 0, false, 0, 0, (TextStyleCompat) null, composer5, 0, 0, 262142);
                }
                break;
            case 5:
                H_2 composer6 = (H_2) p0;
                int changed6 = ((Number) p1).intValue();
                if ((changed6 & 3) == 2 && composer6.z()) {
                    composer6.R();
                } else {
                    // Same plain text shape as selector 4; ItemComposables.lambda11 wraps this
                    // body.
                    TextDisplay.show(StringResources.stringResource(2131624045, composer6), (Modifier2) null, 0L, 0L, (Scheme) null, 0L, null, 0L, 0, false, 0, 0, (TextStyleCompat) null, composer6, 0, 0, 262142);
                }
                break;
            case 6:
                H_2 composer7 = (H_2) p0;
                int changed7 = ((Number) p1).intValue();
                if ((changed7 & 3) == 2 && composer7.z()) {
                    composer7.R();
                } else {
                    // Same plain text shape as selector 4; ItemComposables.lambda13 wraps this
                    // body.
                    TextDisplay.show(StringResources.stringResource(2131624035, composer7), (Modifier2) null, 0L, 0L, (Scheme) null, 0L, null, 0L, 0, false, 0, 0, (TextStyleCompat) null, composer7, 0, 0, 262142);
                }
                break;
            case 7:
                H_2 composer8 = (H_2) p0;
                int changed8 = ((Number) p1).intValue();
                if ((changed8 & 3) == 2 && composer8.z()) {
                    composer8.R();
                } else {
                    // Same plain text shape as selector 4; ItemComposables.lambda16 wraps this
                    // body.
                    TextDisplay.show(StringResources.stringResource(2131624054, composer8), (Modifier2) null, 0L, 0L, (Scheme) null, 0L, null, 0L, 0, false, 0, 0, (TextStyleCompat) null, composer8, 0, 0, 262142);
                }
                break;
            case 8:
                H_2 composer9 = (H_2) p0;
                int changed9 = ((Number) p1).intValue();
                if ((changed9 & 3) == 2 && composer9.z()) {
                    composer9.R();
                } else {
                    // Uses the same string resource as selector 15, so changing that resource
                    // changes both texts. ItemComposables.lambda18 wraps this body.
                    TextDisplay.show(StringResources.stringResource(2131624071, composer9), (Modifier2) null, 0L, 0L, (Scheme) null, 0L, null, 0L, 0, false, 0, 0, (TextStyleCompat) null, composer9, 0, 0, 262142);
                }
                break;
            case 9:
                H_2 composer10 = (H_2) p0;
                int changed10 = ((Number) p1).intValue();
                if ((changed10 & 3) == 2 && composer10.z()) {
                    composer10.R();
                } else {
                    // IconHolder.warningIcon is a static field shared across calls. The vector is
                    // built only while it is null, and every later composition reuses the stored
                    // vector.
                    ImageVector warningIcon = IconHolder.warningIcon;
                    if (warningIcon == null) {
                        // Build the warning icon once and cache it
                        ImageVectorBuilder builder = new ImageVectorBuilder("Outlined.WarningAmber", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96);
                        int defaultTint = IconDefaults.defaultTint;
                        SolidColorBrush fill = new SolidColorBrush(Colors.black);
                        PathBuilder pathBuilder = new PathBuilder(1, false);
                        // First subpath: an inner triangle through (12, 5.99), (19.53, 19) and
                        // (4.47, 19), closed by returning to its start.
                        pathBuilder.moveTo(12.0f, 5.99f);
                        pathBuilder.lineTo(19.53f, 19.0f);
                        pathBuilder.lineTo(4.47f, 19.0f);
                        pathBuilder.lineTo(12.0f, 5.99f);
                        // Outer triangle: apex at (12, 2), down to (1, 21), 22 units right to (23,
                        // 21), then back to the apex.
                        pathBuilder.moveTo(12.0f, 2.0f);
                        pathBuilder.lineTo(1.0f, 21.0f);
                        pathBuilder.horizontalLineToRelative(22.0f);
                        pathBuilder.lineTo(12.0f, 2.0f);
                        pathBuilder.close();
                        // Small square spanning x 11 to 13 and y 16 to 18, traced with relative
                        // moves from (13, 16).
                        pathBuilder.moveTo(13.0f, 16.0f);
                        pathBuilder.horizontalLineToRelative(-2.0f);
                        pathBuilder.verticalLineToRelative(2.0f);
                        pathBuilder.horizontalLineToRelative(2.0f);
                        pathBuilder.verticalLineToRelative(-2.0f);
                        pathBuilder.close();
                        // Bar spanning x 11 to 13 and y 10 to 14, placed above the square.
                        pathBuilder.moveTo(13.0f, 10.0f);
                        pathBuilder.horizontalLineToRelative(-2.0f);
                        pathBuilder.verticalLineToRelative(4.0f);
                        pathBuilder.horizontalLineToRelative(2.0f);
                        pathBuilder.verticalLineToRelative(-4.0f);
                        pathBuilder.close();
                        // All four subpaths go into one path with the black fill. The icon call
                        // below tints the result with the theme's error colour.
                        ImageVectorBuilder.addPath(builder, pathBuilder.nodes, fill);
                        warningIcon = builder.build();
                        IconHolder.warningIcon = warningIcon;
                    }
                    // Drawn at size 36 with a null second argument. ItemComposables.lambda2 wraps
                    // this body.
                    IconCompat.icon(warningIcon, null, SizeModifiers.size(ModifierCompanion.INSTANCE, 36), ((ThemeColors) composer10.j(AppThemeLocals.themeColors)).colors.error, composer10, 432, 0);
                }
                break;
            case 10:
                H_2 composer11 = (H_2) p0;
                int changed11 = ((Number) p1).intValue();
                if ((changed11 & 3) == 2 && composer11.z()) {
                    composer11.R();
                } else {
                    // Unlike the plain text bodies, this one sets the theme's error colour and
                    // medium weight. ItemComposables.lambda3 wraps it.
                    TextDisplay.show(StringResources.stringResource(2131624032, composer11), (Modifier2) null, ((ThemeColors) composer11.j(AppThemeLocals.themeColors)).colors.error, 0L, Scheme.medium, 0L, null, 0L, 0, false, 0, 0, (TextStyleCompat) null, composer11, 1572864, 0, 262074);
                }
                break;
            case 11:
                H_2 composer12 = (H_2) p0;
                int changed12 = ((Number) p1).intValue();
                if ((changed12 & 3) == 2 && composer12.z()) {
                    composer12.R();
                } else {
                    // Same plain text shape as selector 4; ItemComposables.lambda5 wraps this
                    // body.
                    TextDisplay.show(StringResources.stringResource(2131624058, composer12), (Modifier2) null, 0L, 0L, (Scheme) null, 0L, null, 0L, 0, false, 0, 0, (TextStyleCompat) null, composer12, 0, 0, 262142);
                }
                break;
            case 12:
                H_2 composer13 = (H_2) p0;
                int changed13 = ((Number) p1).intValue();
                if ((changed13 & 3) == 2 && composer13.z()) {
                    composer13.R();
                } else {
                    // Same plain text shape as selector 4; ItemComposables.lambda7 wraps this
                    // body.
                    TextDisplay.show(StringResources.stringResource(2131624066, composer13), (Modifier2) null, 0L, 0L, (Scheme) null, 0L, null, 0L, 0, false, 0, 0, (TextStyleCompat) null, composer13, 0, 0, 262142);
                }
                break;
            case 13:
                H_2 composer14 = (H_2) p0;
                int changed14 = ((Number) p1).intValue();
                if ((changed14 & 3) == 2 && composer14.z()) {
                    composer14.R();
                } else {
                    // Same plain text shape as selector 4; ButtonComposables.lambda1 wraps this
                    // body.
                    TextDisplay.show(StringResources.stringResource(2131624124, composer14), (Modifier2) null, 0L, 0L, (Scheme) null, 0L, null, 0L, 0, false, 0, 0, (TextStyleCompat) null, composer14, 0, 0, 262142);
                }
                break;
            case 14:
                H_2 composer15 = (H_2) p0;
                int changed15 = ((Number) p1).intValue();
                if ((changed15 & 3) == 2 && composer15.z()) {
                    composer15.R();
                } else {
                    // Same plain text shape as selector 4; ButtonComposables.lambda2 wraps this
                    // body.
                    TextDisplay.show(StringResources.stringResource(2131624121, composer15), (Modifier2) null, 0L, 0L, (Scheme) null, 0L, null, 0L, 0, false, 0, 0, (TextStyleCompat) null, composer15, 0, 0, 262142);
                }
                break;
            case 15:
                H_2 composer16 = (H_2) p0;
                int changed16 = ((Number) p1).intValue();
                if ((changed16 & 3) == 2 && composer16.z()) {
                    composer16.R();
                } else {
                    // Uses the same string resource as selector 8. ButtonComposables.lambda4 wraps
                    // this body.
                    TextDisplay.show(StringResources.stringResource(2131624071, composer16), (Modifier2) null, 0L, 0L, (Scheme) null, 0L, null, 0L, 0, false, 0, 0, (TextStyleCompat) null, composer16, 0, 0, 262142);
                }
                break;
            // Reached by selector 16, which IconComposables.lambda0 wraps, and by any selector
            // without a case above.
            default:
                H_2 composer17 = (H_2) p0;
                int changed17 = ((Number) p1).intValue();
                if ((changed17 & 3) == 2 && composer17.z()) {
                    composer17.R();
                } else {
                    // Shows EmptyState with a string resource and a null second argument.
                    EmptyStateKt.EmptyState(StringResources.stringResource(2131624415, composer17), null, composer17, 0, 2);
                }
                break;
        }
        // Every branch ends here, including the ones that call R(), so callers always get
        // Unit.INSTANCE.
        return Unit.INSTANCE;
    }
}
