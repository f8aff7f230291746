/*
 * Renders a padded vertical list for a detail record, called as a two-argument composable
 * callback. Each call either skips or builds the list. When building, it keeps the per-item
 * content lambda in the composer's remembered slot and replaces it only when one of the checked
 * inputs changes. The navigator and that lambda are then handed to the list.
 */
package app.ui.content;

import app.lambdas.DetailNavigator;

import app.metadata.ReplySectionPresentation;

import androidx.compose.runtime.H_2;
import androidx.compose.runtime.a0_2;

import callbacks.BindAction;
import callbacks.ClickCallback;

import com.dalvalor.indexrecord.data.model.DetailRecord;

import java.util.List;

import layout.PaddingModifiers;
import layout.SizeModifiers;

import lists.VerticalList;

import modifiers.Modifier2;

import results.EmptyResult;

public final class DetailRecordContent implements BindAction {

    public final DetailNavigator navigator;
    public final DetailRecord value;
    public final a0_2 extra;

    public final ClickCallback index;
    public final List status;
    public final a0_2 flags;

    public final BindAction changed;
    public final ReplySectionPresentation kind;

    public DetailRecordContent(DetailNavigator detailNavigator, DetailRecord detailRecord, a0_2 extraState, ClickCallback clickCallback, List list, a0_2 flagsState, ReplySectionPresentation replySectionPresentation, BindAction changedAction) {
        this.navigator = detailNavigator;
        this.value = detailRecord;
        this.extra = extraState;
        this.index = clickCallback;
        this.status = list;
        this.flags = flagsState;
        this.kind = replySectionPresentation;
        this.changed = changedAction;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        H_2 composer = (H_2) obj;
        int skipBits = ((Number) obj2).intValue() & 3;
        // skip only when no input changed and the composer allows skipping
        if (skipBits != 2 || !composer.z()) {
            Modifier2 modifier = PaddingModifiers.padding(SizeModifiers.fill, 16, 0.0f, 2);
            composer.X(-612751314);
            // The non-short-circuit | makes every f or h call run, even after an earlier one has
            // reported true; the list is checked with h rather than f.
            boolean anyChanged = composer.f(this.value) | composer.f(this.extra) | composer.f(this.index) | composer.h(this.status) | composer.f(this.flags) | composer.f(this.kind);
            // the item content lambda is remembered until one of its inputs changes
            Object remembered = composer.L();
            // A new lambda is also built when the slot holds the j_2.a marker, even if none of the
            // checked inputs changed.
            if (anyChanged || remembered == androidx.compose.runtime.j_2.a) {
                // The changed action is captured here but is not among the inputs checked above,
                // so a new changed action alone does not replace a remembered lambda.
                remembered = new DetailPageLambda(this.status, this.value, this.changed, this.extra, this.index, this.kind, this.flags);
                composer.i0(remembered);
            }
            ClickCallback itemContent = (ClickCallback) remembered;
            // Pairs with the X(-612751314) call above; the remember step sits between the two
            // calls, which must stay matched.
            composer.p(false);
            // The navigator and the remembered item content are the only arguments besides the
            // modifier; every other optional slot is null or false.
            VerticalList.show(modifier, this.navigator, null, null, null, null, false, null, itemContent, composer, 6, 508);
        } else {
            // Skip path: nothing is drawn, and the method still returns the empty result.
            composer.R();
        }
        return EmptyResult.INSTANCE;
    }
}
