/*
 * Builds the content of two list screens from captured inputs, chosen by kind. The constructor
 * taking a DetailRecord sets kind 0, and the one taking view models and a0_2 states sets kind 1.
 * Both shapes share the same ten fields, so a field holds a different type in each kind, and
 * invoke casts it back to match. Kind 0 draws MarkdownKt.Markdown with a DetailLazyContent built
 * from the detail inputs. Kind 1 reads each a0_2 state's value and passes those values, with three
 * cached callbacks, to RecordListScreen.RecordListContent.
 */
package app.detail;

import app.lambdas.DetailNavigator;
import app.lambdas.ItemLookupFactory;

import app.compose.list.RecordClickHandler;
import app.compose.list.RecordLoader;

import app.backup.DetailViewModel;
import app.backup.HomeFilter;
import app.backup.HomeViewModel2;
import app.backup.RecordHistoryViewModel;

import app.capture.ProcessingState;

import reflect.MarkdownKt;

import app.observe.SortOrder;

import app.stats.RecordListScreen;

import S5.A_2;

import androidx.compose.runtime.H_2;
import androidx.compose.runtime.a0_2;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.I5_2;
import com.dalvalor.indexrecord.data.model.DetailRecord;

import java.util.List;
import java.util.Map;

public final class ListScreenContent implements g6.n_2 {
    public final int kind;
    public final DetailNavigator modifier;
    /**
     * Holds a DetailRecord in kind 0 and a HomeViewModel2 in kind 1. Likewise, query holds a
     * String or a RecordHistoryViewModel, and onSelect holds a g6.k_2 or an a0_2.
     */
    public final Object subject;
    public final Object query;
    public final Object tags;
    public final Object filters;
    public final Object sort;
    public final Object source;
    public final Object options;
    public final Object onSelect;

    /**
     * The six a0_2 states must yield, in order, a List, a Boolean, a HomeFilter, a state passed on
     * to ItemLookupFactory, a Number and a ProcessingState, because invoke casts each value that
     * way and throws ClassCastException otherwise.
     */
    public ListScreenContent(HomeViewModel2 homeViewModel2, DetailNavigator detailNavigator, RecordHistoryViewModel recordHistoryViewModel, a0_2 tagsState, a0_2 filtersState, a0_2 sortState, a0_2 sourceState, a0_2 optionsState, a0_2 onSelectState) {
        this.kind = 1;
        this.subject = homeViewModel2;
        this.modifier = detailNavigator;
        this.query = recordHistoryViewModel;
        this.tags = tagsState;
        this.filters = filtersState;
        this.sort = sortState;
        this.source = sourceState;
        this.options = optionsState;
        this.onSelect = onSelectState;
    }

    public ListScreenContent(DetailNavigator detailNavigator, DetailRecord detailRecord, String str, List list, List list2, SortOrder sortOrder, DetailViewModel detailViewModel, Map map, g6.k_2 clickCallback) {
        this.kind = 0;
        this.modifier = detailNavigator;
        this.subject = detailRecord;
        this.query = str;
        this.tags = list;
        this.filters = list2;
        this.sort = sortOrder;
        this.source = detailViewModel;
        this.options = map;
        this.onSelect = clickCallback;
    }

    @Override
    public final Object invoke(Object target, Object code) {
        H_2 holder = (H_2) target;
        int changed = ((Number) code).intValue();
        switch (this.kind) {
            case 0:
                // The body runs unless changed's low two bits equal 2 and z() is true, in which
                // case only R() is called. For example, changed = 6 gives 6 & 3 = 2, so z()
                // decides; changed = 7 gives 3, so the body runs.
                if ((changed & 3) != 2 || !holder.z()) {
                    t0.q_2 paddedModifier = z.c_2.A(z.y0_2.c, 16, 0.0f, 2);
                    holder.X(-1269123571);
                    // Uses | rather than ||, so every f/h check is called even after one of them
                    // returns true.
                    boolean inputsChanged = holder.f(this.subject) | holder.f(this.query) | holder.h(this.tags) | holder.h(this.filters) | holder.f(this.sort) | holder.h(this.source) | holder.h(this.options) | holder.f(this.onSelect);
                    Object content = holder.L();
                    // A new DetailLazyContent is built only when some input check reports a change
                    // or L() returned j_2.a; otherwise the object L() returned is reused.
                    if (inputsChanged || content == androidx.compose.runtime.j_2.a) {
                        Object detailRecord = this.subject;
                        Object queryText = this.query;
                        Object tagList = this.tags;
                        Object optionMap = this.options;
                        Object onSelectCallback = this.onSelect;
                        // The filters list comes first here, before the record, which is not the
                        // order the fields are declared in.
                        content = new DetailLazyContent((List) this.filters, (DetailRecord) detailRecord, (String) queryText, (List) tagList, (SortOrder) this.sort, (DetailViewModel) this.source, (Map) optionMap, (g6.k_2) onSelectCallback);
                        holder.i0(content);
                    }
                    holder.p(false);
                    MarkdownKt.Markdown(paddedModifier, this.modifier, null, null, null, null, false, null, (g6.k_2) content, holder, 6, 508);
                } else {
                    holder.R();
                }
                return A_2.a;
            default:
                if ((changed & 3) != 2 || !holder.z()) {
                    List list = (List) ((a0_2) this.tags).getValue();
                    boolean booleanValue = ((Boolean) ((a0_2) this.filters).getValue()).booleanValue();
                    HomeFilter homeFilter = (HomeFilter) ((a0_2) this.sort).getValue();
                    holder.X(371790048);
                    boolean subjectChanged = holder.h(this.subject);
                    Object loadCallback = holder.L();
                    androidx.compose.runtime.c_2 empty = androidx.compose.runtime.j_2.a;
                    // RecordLoader is rebuilt only when h(subject) is true or nothing usable came
                    // back from L().
                    if (subjectChanged || loadCallback == empty) {
                        loadCallback = new RecordLoader((HomeViewModel2) this.subject, null);
                        holder.i0(loadCallback);
                    }
                    g6.k_2 clickCallback = (g6.k_2) loadCallback;
                    // This value has no input check: ItemLookupFactory is built only when the
                    // result equals the empty marker, so later changes to source do not replace
                    // it.
                    Object action = I5_2.g(371791839, holder, false);
                    if (action == empty) {
                        action = new ItemLookupFactory(15, (a0_2) this.source);
                        holder.i0(action);
                    }
                    g6.a_2 clickAction = (g6.a_2) action;
                    holder.p(false);
                    long longValue = ((Number) ((a0_2) this.options).getValue()).longValue();
                    ProcessingState processingState = (ProcessingState) ((a0_2) this.onSelect).getValue();
                    holder.X(371797628);
                    boolean historyChanged = holder.h((RecordHistoryViewModel) this.query);
                    Object clickHandler = holder.L();
                    if (historyChanged || clickHandler == empty) {
                        clickHandler = new RecordClickHandler((RecordHistoryViewModel) this.query, 0);
                        holder.i0(clickHandler);
                    }
                    g6.k_2 clickCallback2 = (g6.k_2) clickHandler;
                    holder.p(false);
                    // Passes the values in this order: list, flag, filter, loader, lookup action,
                    // navigator, the options state's long and the processing state, followed by
                    // the click handler.
                    RecordListScreen.RecordListContent(list, booleanValue, homeFilter, clickCallback, clickAction, this.modifier, longValue, processingState, clickCallback2, holder, 24576);
                } else {
                    holder.R();
                }
                return A_2.a;
        }
    }
}
