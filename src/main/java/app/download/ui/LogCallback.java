/*
 * Calls a two-argument callback with a list and a position. When items is empty, it substitutes a
 * one-element list holding the image URL of owner, which must be a MatchedOcrItem for index 0 and
 * a MatchedVisualItem for any other index. The position is boxed to Integer, and invoke returns
 * Unit.INSTANCE.
 */
package app.download.ui;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import app.search.MatchedOcrItem;
import app.search.MatchedVisualItem;

public final class LogCallback implements Function0 {

    public final Function2 callback;
    /**
     * Passed through as is when it is non-empty; owner is read only when this list is empty.
     */
    public final List items;
    public final int position;
    public final int index;
    public final Object owner;

    public LogCallback(
            final Function2 callback,
            final List items,
            final int position,
            final Object owner,
            final int index
    ) {
        this.index = index;
        this.callback = callback;
        this.items = items;
        this.position = position;
        this.owner = owner;
    }

    @Override
    public Object invoke() {
        switch (index) {
            case 0: {
                List list = items;
                List localItems = list;

                // Falls back to the item's own image when nothing else is listed.
                if (list.isEmpty()) {
                    // With an empty list the callback receives [imageUrl] and the position; a null
                    // URL still gives a one-element list holding null.
                    String imageUrl = ((MatchedOcrItem) owner).getImageUrl();
                    localItems = CollectionsKt.listOf(imageUrl);
                }

                Integer intValue = position;

                callback.invoke(localItems, intValue);
                return Unit.INSTANCE;
            }
            default: {
                List list = items;
                List localItems = list;

                if (list.isEmpty()) {
                    String imageUrl = ((MatchedVisualItem) owner).getImageUrl();
                    localItems = CollectionsKt.listOf(imageUrl);
                }

                Integer intValue = position;

                callback.invoke(localItems, intValue);
                return Unit.INSTANCE;
            }
        }
    }
}
