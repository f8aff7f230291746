/*
 * An immutable pair of a vector id and its similarity, with value equality.
 */
package app.search;

public final class VectorHit {
    public final long vectorId;
    public final float similarity;

    public VectorHit(long vectorId, float similarity) {
        this.vectorId = vectorId;
        this.similarity = similarity;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof VectorHit)) return false;
        VectorHit o = (VectorHit) other;
        // Float.compare treats NaN as equal to itself and separates 0.0 from -0.0, and
        // Float.hashCode agrees with that, so equal hits always hash alike.
        return this.vectorId == o.vectorId && Float.compare(this.similarity, o.similarity) == 0;
    }

    public int hashCode() {
        return Long.hashCode(vectorId) * 31 + Float.hashCode(similarity);
    }

    public String toString() {
        return "VectorHit(id=" + vectorId + ", similarity=" + similarity + ")";
    }
}
