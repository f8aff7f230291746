/*
 * Provides three composable bodies, chosen by kind. Kind 0 builds a layout node holding an 18-unit
 * MenuBook icon, kind 1 draws the label icon, and any other kind shows a text string from
 * resources. Each body receives a composer and a changed mask, and skips its work when the mask's
 * low two bits equal 2 and the composer allows it. Every branch returns Unit. The MenuBook vector
 * is built on the first call that needs it and stored in MenuBookIcon.cached, so later calls reuse
 * it. ComposableHolder and ComposableSlots wrap the shared instances.
 */
package app.ui2;

import colors.ColorFilter2;
import colors.Color2;

import paths.PathBuilder;

import vectors.CloseCommand;
import vectors.CurveCommand;
import vectors.IconDefaults;
import vectors.ImageVector;
import vectors.ImageVectorBuilder;
import vectors.MoveToCommand;
import vectors.RelativeCurveCommand;
import vectors.RelativeVerticalLineCommand;
import vectors.VerticalLineCommand;

import measure.MeasurePolicy;

import unit.Unit;

import app.compose.material.TextDisplay;
import app.compose.material.IconCompat;
import app.compose.material.ThemeColors;
import app.compose.material.AppThemeLocals;

import androidx.compose.runtime.H_2;
import androidx.compose.runtime.j0_2;
import androidx.compose.runtime.p_2;

import java.util.ArrayList;

import app.core.LabelIcon;
import app.core.MenuBookIcon;
import app.core.StringResources;

import layout.LayoutFactory;
import layout.SizeModifiers;

import modifiers.Alignments;
import modifiers.Modifier2;
import modifiers.ModifierCompanion;
import modifiers.ModifierComposer;

import nodes.ComposeNodeConstructor;
import nodes.ComposeNodeSetters;

import functions.BindAction;

public final class ContentLambda implements BindAction {
    /**
     * Only 0 and 1 have their own branches. Every other value, including ActionSlot's 2, runs the
     * text branch.
     */
    public final int kind;
    public static final ContentLambda BookIconSlot = new ContentLambda(0);
    public static final ContentLambda LabelSlot = new ContentLambda(1);
    public static final ContentLambda ActionSlot = new ContentLambda(2);

    public ContentLambda(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object composerObject, Object changedObject) {
        Unit unit = Unit.INSTANCE;
        switch (kind) {
            case 0: {
                H_2 composer = (H_2) composerObject;
                // Skip when nothing changed and the composer allows skipping.
                if ((((Number) changedObject).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    // The node is set up in a fixed order. composer.b0 comes first, then the
                    // branch on composer.S calls either k with the node constructor or l0, and
                    // only after that are the setters applied.
                    MeasurePolicy measurePolicy = LayoutFactory.measurePolicy(Alignments.contentAlignment, false);
                    // Long.hashCode XORs the upper and lower 32 bits. A T of 0x1_00000002 gives 1
                    // ^ 2 = 3, and that int is what setKeyHash stores.
                    int hashCode = Long.hashCode(composer.T);
                    j0_2 locals = composer.l();
                    // The empty companion modifier is materialized against this composer before it
                    // is set on the node at the end of the setters.
                    Modifier2 modifier2 = ModifierComposer.materialize(composer, ModifierCompanion.INSTANCE);
                    ComposeNodeConstructor constructor = ComposeNodeSetters.constructor;
                    composer.b0();
                    if (composer.S) {
                        composer.k(constructor);
                    } else {
                        composer.l0();
                    }
                    // The setters run in this order: measure policy, locals, key hash,
                    // post-update, then modifier. postUpdate goes through p_2.C with no value,
                    // while the others pass theirs through p_2.G.
                    p_2.G(composer, ComposeNodeSetters.setMeasurePolicy, measurePolicy);
                    p_2.G(composer, ComposeNodeSetters.setLocals, locals);
                    p_2.G(composer, ComposeNodeSetters.setKeyHash, hashCode);
                    p_2.C(composer, ComposeNodeSetters.postUpdate);
                    p_2.G(composer, ComposeNodeSetters.setModifier, modifier2);
                    // Build the MenuBook vector once and cache it.
                    ImageVector icon = MenuBookIcon.cached;
                    if (icon == null) {
                        // The 24.0f arguments give a 24 by 24 icon, and every path coordinate
                        // below falls inside that range.
                        ImageVectorBuilder builder = new ImageVectorBuilder("AutoMirrored.Filled.MenuBook", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, true, 96);
                        int fillType = IconDefaults.defaultFillType;
                        long fillColor = Color2.defaultColor;
                        // All four fills share the same default color, so the shapes are drawn in
                        // one color.
                        ColorFilter2 fill1 = new ColorFilter2(fillColor);
                        // The first path draws the open book. The outer outline starts at (21, 5),
                        // and a second closed subpath from (21, 18.5) traces the right page, both
                        // added together as one path.
                        PathBuilder pathBuilder = new PathBuilder(1, false);
                        pathBuilder.moveTo(21.0f, 5.0f);
                        pathBuilder.curveToRelative(-1.11f, -0.35f, -2.33f, -0.5f, -3.5f, -0.5f);
                        pathBuilder.curveToRelative(-1.95f, 0.0f, -4.05f, 0.4f, -5.5f, 1.5f);
                        pathBuilder.curveToRelative(-1.45f, -1.1f, -3.55f, -1.5f, -5.5f, -1.5f);
                        // The reflective curve mirrors the previous curve's second control point
                        // to get its first, as in the SVG S command.
                        pathBuilder.reflectiveCurveTo(2.45f, 4.9f, 1.0f, 6.0f);
                        pathBuilder.verticalLineToRelative(14.65f);
                        pathBuilder.curveToRelative(0.0f, 0.25f, 0.25f, 0.5f, 0.5f, 0.5f);
                        pathBuilder.curveToRelative(0.1f, 0.0f, 0.15f, -0.05f, 0.25f, -0.05f);
                        pathBuilder.curveTo(3.1f, 20.45f, 5.05f, 20.0f, 6.5f, 20.0f);
                        pathBuilder.curveToRelative(1.95f, 0.0f, 4.05f, 0.4f, 5.5f, 1.5f);
                        pathBuilder.curveToRelative(1.35f, -0.85f, 3.8f, -1.5f, 5.5f, -1.5f);
                        pathBuilder.curveToRelative(1.65f, 0.0f, 3.35f, 0.3f, 4.75f, 1.05f);
                        pathBuilder.curveToRelative(0.1f, 0.05f, 0.15f, 0.05f, 0.25f, 0.05f);
                        pathBuilder.curveToRelative(0.25f, 0.0f, 0.5f, -0.25f, 0.5f, -0.5f);
                        pathBuilder.verticalLineTo(6.0f);
                        pathBuilder.curveTo(22.4f, 5.55f, 21.75f, 5.25f, 21.0f, 5.0f);
                        pathBuilder.close();
                        pathBuilder.moveTo(21.0f, 18.5f);
                        pathBuilder.curveToRelative(-1.1f, -0.35f, -2.3f, -0.5f, -3.5f, -0.5f);
                        pathBuilder.curveToRelative(-1.7f, 0.0f, -4.15f, 0.65f, -5.5f, 1.5f);
                        pathBuilder.verticalLineTo(8.0f);
                        pathBuilder.curveToRelative(1.35f, -0.85f, 3.8f, -1.5f, 5.5f, -1.5f);
                        pathBuilder.curveToRelative(1.2f, 0.0f, 2.4f, 0.15f, 3.5f, 0.5f);
                        pathBuilder.verticalLineTo(18.5f);
                        pathBuilder.close();
                        // The PathBuilder's nodes are added with the first fill. The three text
                        // lines that follow are written as explicit command lists instead.
                        ImageVectorBuilder.addPath(builder, pathBuilder.nodes, fill1);
                        ColorFilter2 fill2 = new ColorFilter2(fillColor);
                        // The three command lists draw slanted bands on the right page, each
                        // running from x 13 to x 20. For this first band, the relative curve from
                        // (17.5, 10.5) ends at (20, 10.76), the line goes up to y 9.24, and the
                        // curve returns through (13, 9.83) before the 1.66 drop.
                        ArrayList path1 = new ArrayList(32);
                        path1.add(new MoveToCommand(17.5f, 10.5f));
                        path1.add(new RelativeCurveCommand(0.88f, 0.0f, 1.73f, 0.09f, 2.5f, 0.26f));
                        path1.add(new VerticalLineCommand(9.24f));
                        path1.add(new CurveCommand(19.21f, 9.09f, 18.36f, 9.0f, 17.5f, 9.0f));
                        path1.add(new RelativeCurveCommand(-1.7f, 0.0f, -3.24f, 0.29f, -4.5f, 0.83f));
                        path1.add(new RelativeVerticalLineCommand(1.66f));
                        path1.add(new CurveCommand(14.13f, 10.85f, 15.7f, 10.5f, 17.5f, 10.5f));
                        path1.add(CloseCommand.INSTANCE);
                        ImageVectorBuilder.addPath(builder, path1, fill2);
                        ColorFilter2 fill3 = new ColorFilter2(fillColor);
                        ArrayList path2 = new ArrayList(32);
                        // The second band starts at (13, 12.49), drops 1.66 to y 14.15, and climbs
                        // back to (20, 13.42) before rising to y 11.9.
                        path2.add(new MoveToCommand(13.0f, 12.49f));
                        path2.add(new RelativeVerticalLineCommand(1.66f));
                        path2.add(new RelativeCurveCommand(1.13f, -0.64f, 2.7f, -0.99f, 4.5f, -0.99f));
                        path2.add(new RelativeCurveCommand(0.88f, 0.0f, 1.73f, 0.09f, 2.5f, 0.26f));
                        path2.add(new VerticalLineCommand(11.9f));
                        path2.add(new RelativeCurveCommand(-0.79f, -0.15f, -1.64f, -0.24f, -2.5f, -0.24f));
                        path2.add(new CurveCommand(15.8f, 11.66f, 14.26f, 11.96f, 13.0f, 12.49f));
                        path2.add(CloseCommand.INSTANCE);
                        ImageVectorBuilder.addPath(builder, path2, fill3);
                        ColorFilter2 fill4 = new ColorFilter2(fillColor);
                        ArrayList path3 = new ArrayList(32);
                        // The third band runs from (17.5, 14.33) through (13, 15.16) and (13,
                        // 16.82) to (20, 16.09), then rises 1.52 to y 14.57 and closes.
                        path3.add(new MoveToCommand(17.5f, 14.33f));
                        path3.add(new RelativeCurveCommand(-1.7f, 0.0f, -3.24f, 0.29f, -4.5f, 0.83f));
                        path3.add(new RelativeVerticalLineCommand(1.66f));
                        path3.add(new RelativeCurveCommand(1.13f, -0.64f, 2.7f, -0.99f, 4.5f, -0.99f));
                        path3.add(new RelativeCurveCommand(0.88f, 0.0f, 1.73f, 0.09f, 2.5f, 0.26f));
                        path3.add(new RelativeVerticalLineCommand(-1.52f));
                        path3.add(new CurveCommand(19.21f, 14.41f, 18.36f, 14.33f, 17.5f, 14.33f));
                        path3.add(CloseCommand.INSTANCE);
                        ImageVectorBuilder.addPath(builder, path3, fill4);
                        // The built vector is stored, so the path code above runs only while the
                        // cache is still null.
                        icon = builder.build();
                        MenuBookIcon.cached = icon;
                    }
                    // The 18-unit size modifier shrinks the 24-unit icon, and the text color is
                    // read from the theme's content color.
                    Modifier2 iconModifier = SizeModifiers.size(ModifierCompanion.INSTANCE, 18);
                    long color = ((ThemeColors) composer.j(AppThemeLocals.colors)).content.color;
                    // The content description is read from a string resource for this composer.
                    IconCompat.icon(icon, StringResources.get(2131624457, composer), iconModifier, color, composer, 384, 0);
                    composer.p(true);
                }
                return unit;
            }
            case 1: {
                H_2 composer2 = (H_2) composerObject;
                // This is the same skip test as kind 0. With changedObject 6, 6 & 3 is 2, so the
                // body is skipped if the composer allows it; with 7 the body draws.
                if ((((Number) changedObject).intValue() & 3) == 2 && composer2.z()) {
                    composer2.R();
                } else {
                    // The icon uses the same theme content color as kind 0, but gets a null
                    // modifier and no wrapping layout node.
                    IconCompat.icon(LabelIcon.get(), StringResources.get(2131624450, composer2), null, ((ThemeColors) composer2.j(AppThemeLocals.colors)).content.color, composer2, 0, 4);
                }
                return unit;
            }
            default: {
                H_2 composer3 = (H_2) composerObject;
                if ((((Number) changedObject).intValue() & 3) == 2 && composer3.z()) {
                    composer3.R();
                } else {
                    // Only the string and the composer are given. Every other argument is a zero,
                    // null or false placeholder.
                    TextDisplay.text(StringResources.get(2131624449, composer3), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer3, 0, 0, 262142);
                }
                return unit;
            }
        }
    }
}
