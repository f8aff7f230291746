package app.metadata;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.I5_2;

/**
 * Value type: two instances are equal exactly when all three flags match.
 */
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
        // Must cover the same flags as equals. A flag added to one belongs in the other.
        return Boolean.hashCode(this.hasRelatedContent) + I5_2.c(Boolean.hashCode(this.hasTitle) * 31, 31, this.supportsLocalReplies);
    }

    @Override
    public final String toString() {
        return "ContentStructure(hasTitle=" + this.hasTitle + ", supportsLocalReplies=" + this.supportsLocalReplies + ", hasRelatedContent=" + this.hasRelatedContent + ")";
    }
}
