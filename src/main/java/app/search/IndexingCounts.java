/*
 * An immutable snapshot of eleven progress counters across four indexing stages: text, download,
 * OCR and image vectors. Equality, hashing and the printed form each cover every counter, so two
 * snapshots are equal only when all eleven values agree. The OCR stage has pending and done counts
 * but no failed count.
 */
package app.search;

import java.util.Objects;

public final class IndexingCounts {
    public final int doneDownload;
    public final int doneImageVec;
    public final int doneOcr;
    public final int doneText;
    public final int failedDownload;
    public final int failedImageVec;
    public final int failedText;
    public final int pendingDownload;
    public final int pendingImageVec;
    public final int pendingOcr;
    public final int pendingText;

    /**
     * Arguments are taken in stage order, pending then done then failed for each stage, except
     * that OCR has no failed count. For example, new IndexingCounts(5, 2, 1, 0, 0, 0, 3, 4, 0, 0,
     * 0) gives pendingText 5, doneText 2, failedText 1, pendingOcr 3 and doneOcr 4. No range check
     * is made, so negative values are kept as given.
     */
    public IndexingCounts(int i2, int i3, int i4, int i5, int i6, int i7, int i8, int i9, int i10, int i11, int i12) {
        this.pendingText = i2;
        this.doneText = i3;
        this.failedText = i4;
        this.pendingDownload = i5;
        this.doneDownload = i6;
        this.failedDownload = i7;
        this.pendingOcr = i8;
        this.doneOcr = i9;
        this.pendingImageVec = i10;
        this.doneImageVec = i11;
        this.failedImageVec = i12;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IndexingCounts)) {
            return false;
        }
        IndexingCounts indexingCounts = (IndexingCounts) obj;
        return this.pendingText == indexingCounts.pendingText && this.doneText == indexingCounts.doneText && this.failedText == indexingCounts.failedText && this.pendingDownload == indexingCounts.pendingDownload && this.doneDownload == indexingCounts.doneDownload && this.failedDownload == indexingCounts.failedDownload && this.pendingOcr == indexingCounts.pendingOcr && this.doneOcr == indexingCounts.doneOcr && this.pendingImageVec == indexingCounts.pendingImageVec && this.doneImageVec == indexingCounts.doneImageVec && this.failedImageVec == indexingCounts.failedImageVec;
    }

    public final int hashCode() {
        // Objects.hash boxes all eleven ints and combines them in field order. It uses the same
        // fields that equals compares, so equal snapshots always hash alike.
        return Objects.hash(this.pendingText, this.doneText, this.failedText, this.pendingDownload, this.doneDownload, this.failedDownload, this.pendingOcr, this.doneOcr, this.pendingImageVec, this.doneImageVec, this.failedImageVec);
    }

    /**
     * The output names every counter in constructor order, for example
     * IndexingCounts(pendingText=5, doneText=2, ...), ending with failedImageVec.
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("IndexingCounts(pendingText=");
        sb.append(this.pendingText);
        sb.append(", doneText=");
        sb.append(this.doneText);
        sb.append(", failedText=");
        sb.append(this.failedText);
        sb.append(", pendingDownload=");
        sb.append(this.pendingDownload);
        sb.append(", doneDownload=");
        sb.append(this.doneDownload);
        sb.append(", failedDownload=");
        sb.append(this.failedDownload);
        sb.append(", pendingOcr=");
        sb.append(this.pendingOcr);
        sb.append(", doneOcr=");
        sb.append(this.doneOcr);
        sb.append(", pendingImageVec=");
        sb.append(this.pendingImageVec);
        sb.append(", doneImageVec=");
        sb.append(this.doneImageVec);
        sb.append(", failedImageVec=");
        return sb.append(this.failedImageVec).append(")").toString();
    }
}
