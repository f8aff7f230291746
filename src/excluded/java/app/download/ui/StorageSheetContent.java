/*
 * Holds the arguments for one of two StorageScreenKt calls and replays them when invoked with an
 * H_2 composer as arg1. The constructor used decides the branch. The SearchFilter constructor sets
 * index 0, and invoke then calls StorageScreenKt.e; the SearchIndexingState constructor sets index
 * 1, and invoke then calls StorageScreenKt.b. Both branches pass p_2.I(1) last, ignore arg2 and
 * return S5.A_2.a.
 */
package app.download.ui;

import java.util.List;

import androidx.compose.runtime.H_2;
import androidx.compose.runtime.p_2;

import app.search.SearchFilter;
import app.search.SearchIndexingState;
import app.stats.StorageScreenKt;

public final class StorageSheetContent implements g6.n_2 {

    /**
     * 0 after the first constructor and 1 after the second; invoke sends any other value to the
     * second branch as well.
     */
    public final int index;
    public final Object filter;
    public final Object platforms;
    public final Object types;
    public final g6.a_2 onStartPick;
    public final g6.a_2 onEndPick;
    public final S5.e_2 onPlatformsChange;
    public final S5.e_2 onTypesChange;
    public final S5.e_2 onSourcesChange;
    public final g6.a_2 onApply;

    public StorageSheetContent(
            final SearchFilter filter,
            final List platforms,
            final List types,
            final g6.a_2 onStartPick,
            final g6.a_2 onEndPick,
            final g6.k_2 onPlatformsChange,
            final g6.k_2 onTypesChange,
            final g6.k_2 onSourcesChange,
            final g6.a_2 onApply,
            final int index
    ) {
        this.index = 0;
        this.filter = filter;
        this.platforms = platforms;
        this.types = types;
        this.onStartPick = onStartPick;
        this.onEndPick = onEndPick;
        this.onPlatformsChange = onPlatformsChange;
        this.onTypesChange = onTypesChange;
        this.onSourcesChange = onSourcesChange;
        this.onApply = onApply;
    }

    /**
     * Fields are reused across meanings: platforms and types hold g6.a_2 callbacks, and
     * onPlatformsChange, onTypesChange and onSourcesChange hold the onSourcesChange, onDone and
     * onCancel arguments.
     */
    public StorageSheetContent(
            final SearchIndexingState filter,
            final g6.a_2 onStartPick,
            final g6.a_2 onEndPick,
            final g6.a_2 onApply,
            final g6.a_2 onPlatformsChange,
            final g6.a_2 onTypesChange,
            final g6.a_2 onSourcesChange,
            final g6.a_2 onDone,
            final g6.a_2 onCancel,
            final int index
    ) {
        this.index = 1;
        this.filter = filter;
        this.onStartPick = onStartPick;
        this.onEndPick = onEndPick;
        this.onApply = onApply;
        this.platforms = onPlatformsChange;
        this.types = onTypesChange;
        this.onPlatformsChange = onSourcesChange;
        this.onTypesChange = onDone;
        this.onSourcesChange = onCancel;
    }

    @Override
    public Object invoke(Object arg1, Object arg2) {
        int changedBits;

        switch (index) {
            case 0: {
                final H_2 composer = (H_2) arg1;

                changedBits = p_2.I(1);

                // Casts platforms and types back to List and the three S5.e_2 fields back to
                // g6.k_2, the types the first constructor stored.
                StorageScreenKt.e(
                        (SearchFilter) filter,
                        (List) platforms,
                        (List) types,
                        onStartPick,
                        onEndPick,
                        (g6.k_2) onPlatformsChange,
                        (g6.k_2) onTypesChange,
                        (g6.k_2) onSourcesChange,
                        onApply,
                        composer,
                        changedBits
                );
                return S5.A_2.a;
            }
            default:
            case 1: {
                final H_2 composer = (H_2) arg1;

                changedBits = p_2.I(1);

                // These follow the second constructor's storage: onTypesChange held onDone and
                // onSourcesChange held onCancel, and they are passed in the last two callback
                // slots of StorageScreenKt.b.
                g6.a_2 onDone = (g6.a_2) onTypesChange;
                g6.a_2 onCancel = (g6.a_2) onSourcesChange;

                StorageScreenKt.b(
                        (SearchIndexingState) filter,
                        onStartPick,
                        onEndPick,
                        onApply,
                        (g6.a_2) platforms,
                        (g6.a_2) types,
                        (g6.a_2) onPlatformsChange,
                        onDone,
                        onCancel,
                        composer,
                        changedBits
                );
                return S5.A_2.a;
            }
        }
    }
}
