/*
 * A value object pairing a record id with its BM25 score and the OCR images that matched.
 * Equality, hashing and toString all cover these three fields.
 */
package app.search;

import java.util.ArrayList;
import java.util.Objects;

public final class OcrFtsHit {
    public final long recordId;
    public final double bm25Score;
    public final ArrayList<MatchedOcrImage> matchedImages;

    public OcrFtsHit(long recordId, double bm25Score, ArrayList<MatchedOcrImage> arrayList) {
        this.recordId = recordId;
        this.bm25Score = bm25Score;
        // The list is stored exactly as passed, so later changes made through the caller's
        // reference show up here, including in equals and hashCode.
        this.matchedImages = arrayList;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OcrFtsHit)) {
            return false;
        }
        OcrFtsHit ocrFtsHit = (OcrFtsHit) obj;
        // Double.compare treats NaN as equal to itself and tells 0.0 apart from -0.0, unlike ==.
        // List equality is ordered and element-wise.
        return this.recordId == ocrFtsHit.recordId && Double.compare(this.bm25Score, ocrFtsHit.bm25Score) == 0 && this.matchedImages.equals(ocrFtsHit.matchedImages);
    }

    public final int hashCode() {
        return Objects.hash(this.recordId, this.bm25Score, this.matchedImages);
    }

    public final String toString() {
        return "OcrFtsHit(recordId=" + this.recordId + ", bm25Score=" + this.bm25Score + ", matchedImages=" + this.matchedImages + ")";
    }
}
