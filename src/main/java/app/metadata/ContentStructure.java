/*
 * Immutable value holding three flags. Equality and the hash both use all three, so equal objects
 * hash alike.
 */
package app.metadata;

public final class ContentStructure {

    public final boolean hasTitle;
    public final boolean supportsLocalReplies;
    public final boolean hasRelatedContent;

    public ContentStructure(boolean hasTitle, boolean supportsLocalReplies, boolean hasRelatedContent) {
        this.hasTitle = hasTitle;
        this.supportsLocalReplies = supportsLocalReplies;
        this.hasRelatedContent = hasRelatedContent;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof also turns away null.
        if (!(obj instanceof ContentStructure)) {
            return false;
        }
        ContentStructure other = (ContentStructure) obj;
        if (this.hasTitle != other.hasTitle || this.supportsLocalReplies != other.supportsLocalReplies || this.hasRelatedContent != other.hasRelatedContent) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Computes (hash(hasTitle) * 31 + hash(supportsLocalReplies)) * 31 +
        // hash(hasRelatedContent), where Boolean.hashCode gives 1231 for true and 1237 for false.
        // With all three false: 1237 * 993 = 1228341.
        return Boolean.hashCode(this.hasRelatedContent) + (Boolean.hashCode(this.hasTitle) * 31 + Boolean.hashCode(this.supportsLocalReplies)) * 31;
    }

    @Override
    public final String toString() {
        return "ContentStructure(hasTitle=" + this.hasTitle + ", supportsLocalReplies=" + this.supportsLocalReplies + ", hasRelatedContent=" + this.hasRelatedContent + ")";
    }
}
