/*
 * Packs the arguments of one of six composable calls into a single bind action, chosen by kind.
 * The six calls are a comment sort bar, a scaffold, a before-sync render, index status counts, a
 * markdown paragraph, or, for any other kind, a direct ComposableBlock invocation. Three
 * constructors fix kind at 0, 4 or 1 and spread their arguments over the shared value, text, extra
 * and callback fields. The general constructor takes kind from its last parameter and is the only
 * way to reach kind 2, kind 3 or the default branch. On invoke, each branch casts the fields back
 * to the types it expects.
 */
package app.ui.content;

import androidx.compose.runtime.H_2;
import androidx.compose.runtime.a0_2;

import app.compose.material.BeforeSyncAction;
import app.compose.material.SlotState;

import app.content.ContentBlock;

import app.settings.ScreenUiKt;

import callbacks.BindAction;
import callbacks.ClickAction;
import callbacks.ClickCallback;

import java.util.Map;

import markdown.MarkdownRenderer;

import spacing.ModifierSpec;

import modifiers.Modifier2;

import v1.ContentStyle;

import indexstatus.IndexStatusCounts;

import composition.ComposableBlock;

import app.stats.RecordComposables2;

import results.EmptyResult;

public final class RecordSortOptions implements BindAction {

    /**
     * Selects the branch in invoke; the casts there succeed only when the fields were filled with
     * types that fit that same kind, otherwise a ClassCastException is thrown.
     */
    public final int kind;
    public final Object text;
    public final int flags;
    public final Object value;
    public final Object extra;
    public final Object callback;


    /**
     * Kind 0: the int kept in flags becomes the first argument of CommentSortBar rather than
     * change flags, and the trailing int argument is not stored.
     */
    public RecordSortOptions(int i, CommentSort commentSort, String str, Boolean bool, ClickCallback clickCallback, int i2) {
        this.kind = 0;
        this.flags = i;
        this.value = commentSort;
        this.text = str;
        this.extra = bool;
        this.callback = clickCallback;
    }
    /**
     * Kind 4: the second callback goes into text and the map into extra, matching the order in
     * which case 4 reads them back.
     */
    public RecordSortOptions(ContentBlock block, ClickCallback clickCallback, ClickCallback clickCallback2, Map map, int i) {
        this.kind = 4;
        this.value = block;
        this.callback = clickCallback;
        this.text = clickCallback2;
        this.extra = map;
        this.flags = i;
    }

    /**
     * General form: kind comes from i2, so the caller must pass field contents whose types fit the
     * branch for that kind.
     */
    public RecordSortOptions(Object obj, Object obj2, Object obj3, Object callback, int i, int i2) {
        this.kind = i2;
        this.value = obj;
        this.text = obj2;
        this.extra = obj3;
        this.callback = callback;
        this.flags = i;
    }

    /**
     * Kind 1: the click action is stored in value and the title string in text, as case 1 reads
     * them.
     */
    public RecordSortOptions(String str, ClickAction function0, ModifierSpec paddingValues, ComposableBlock content, int i) {
        this.kind = 1;
        this.text = str;
        this.value = function0;
        this.extra = paddingValues;
        this.callback = content;
        this.flags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i;
        switch (this.kind) {
            case 0:
                H_2 composer = (H_2) obj;
                // Kind 0 passes a fixed p_2.I(1), because its stored int is an argument of the
                // sort bar, not a flag value.
                i = androidx.compose.runtime.p_2.I(1);
                Boolean bool = (Boolean) this.extra;
                ClickCallback clickCallback = (ClickCallback) this.callback;
                RecordComposables2.CommentSortBar(this.flags, (CommentSort) this.value, (String) this.text, bool, clickCallback, composer, i);
                return EmptyResult.INSTANCE;
            case 1:
                H_2 composer2 = (H_2) obj;
                i = androidx.compose.runtime.p_2.I(this.flags | 1);
                ComposableBlock function2 = (ComposableBlock) this.callback;
                ScreenUiKt.ShowScaffold((String) this.text, (ClickAction) this.value, (ModifierSpec) this.extra, function2, composer2, i);
                return EmptyResult.INSTANCE;
            case 2:
                H_2 composer3 = (H_2) obj;
                i = androidx.compose.runtime.p_2.I(this.flags | 1);
                ComposableBlock function22 = (ComposableBlock) this.callback;
                BeforeSyncAction.render((ClickAction) this.value, (Modifier2) this.text, (ContentStyle) this.extra, function22, composer3, i);
                return EmptyResult.INSTANCE;
            case 3:
                H_2 composer4 = (H_2) obj;
                i = androidx.compose.runtime.p_2.I(this.flags | 1);
                ComposableBlock function23 = (ComposableBlock) this.callback;
                IndexStatusCounts.render((SlotState) this.value, (a0_2) this.text, (Modifier2) this.extra, function23, composer4, i);
                return EmptyResult.INSTANCE;
            case 4:
                H_2 composer5 = (H_2) obj;
                i = androidx.compose.runtime.p_2.I(this.flags | 1);
                MarkdownRenderer.renderParagraph((ContentBlock) this.value, (ClickCallback) this.callback, (ClickCallback) this.text, (Map) this.extra, composer5, i);
                return EmptyResult.INSTANCE;

            default:
                H_2 composer6 = (H_2) obj;
                // Here the 1 is OR-ed after p_2.I, while the other branches OR it into the
                // argument first; for flags 6 this gives p_2.I(6) | 1 rather than p_2.I(7).
                i = androidx.compose.runtime.p_2.I(this.flags) | 1;
                ((ComposableBlock) this.value).invoke(this.text, this.extra, this.callback, composer6, i);
                return EmptyResult.INSTANCE;

        }
    }
}
