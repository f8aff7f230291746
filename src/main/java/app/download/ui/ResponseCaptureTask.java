/*
 * Returns the size of one of item's match lists as a boxed Integer: the OCR matches for index 0
 * and the visual matches for any other index.
 */
package app.download.ui;


import kotlin.jvm.functions.Function0;

import app.search.SearchResultItem;

public final class ResponseCaptureTask implements Function0 {

    public final int index;
    public final SearchResultItem item;

    public ResponseCaptureTask(final SearchResultItem item, final int index) {
        this.index = index;
        this.item = item;
    }

    @Override
    public Object invoke() {
        if (index != 0) {
            return item.getMatchedVisualItems().size();
        }

        return item.getMatchedOcrItems().size();
    }
}
