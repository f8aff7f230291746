/*
 * A mutable accumulator for one record's search result: score and bestDistance are updated in
 * place, and bestDistance stays null until something sets it. matchedTerms drops duplicates while
 * keeping first-insertion order.
 */
package app.search;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public final class SearchCandidate {
    public Float bestDistance;
    public double score;
    public final ArrayList<MatchedOcrImage> matchedImages;
    public final ArrayList<MatchedVisualItem> matchedSpans;
    public final LinkedHashSet<MatchKind> matchedTerms;
    public final long recordId;

    public SearchCandidate(long j) {
        this.recordId = j;
        this.matchedTerms = new LinkedHashSet<>();
        this.matchedImages = new ArrayList<>();
        this.matchedSpans = new ArrayList<>();
    }
}
