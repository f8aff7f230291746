/*
 * Replays one of two UI calls with stored arguments when invoke receives a ComposerImpl. The
 * constructor taking a title first builds kind 0, which forwards to Licenses.LicenseItem. The one
 * taking a RecordContent builds kind 1, which forwards to RelatedRecordRenderer.RelatedRecordCard.
 * Both calls get p_2.I of the stored changed flags with bit 0 set, plus the stored defaults.
 */
package app.settings;

import app.core.RelatedRecordRenderer;

import com.dalvalor.indexrecord.data.model.RecordContent;
import com.dalvalor.indexrecord.data.model.RecordRelation;
import com.dalvalor.indexrecord.data.model.RelatedTargetState;

public final class RecordRelationContent implements g6.n_2 {
    public final int kind;
    /**
     * Shared slots: for kind 0, $content holds the subtitle, $relation the painter, $target the
     * icon and $onClick the click action. For kind 1 they hold the record, relation, target state
     * and modifier.
     */
    public final Object $content;
    public final Object $relation;
    public final Object $target;
    public final String $title;
    public final g6.a_2 $action;
    public final Object $onClick;
    public final int $$changedFlags;
    public final int $default;

    public RecordRelationContent(String title, String subtitle, F0.b_2 painter, H0.f_2 icon, g6.a_2 action, g6.a_2 onClick, int changedFlags, int defaults) {
        this.kind = 0;
        this.$title = title;
        this.$content = subtitle;
        this.$relation = painter;
        this.$target = icon;
        this.$action = action;
        this.$onClick = onClick;
        this.$$changedFlags = changedFlags;
        this.$default = defaults;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // The casts in each branch are valid only when kind matches the constructor used; any kind
        // other than 0 takes the second branch.
        switch (this.kind) {
            case 0: {
                androidx.compose.runtime.ComposerImpl composer = (androidx.compose.runtime.ComposerImpl) composerArg;
                ((Integer) changedArg).getClass();
                int changed = androidx.compose.runtime.p_2.I(this.$$changedFlags | 1);
                g6.a_2 onClick = (g6.a_2) this.$onClick;
                int defaults = this.$default;
                Licenses.LicenseItem(this.$title, (String) this.$content, (F0.b_2) this.$relation, (H0.f_2) this.$target, this.$action, onClick, composer, changed, defaults);
                return S5.A_2.a;
            }
            default: {
                androidx.compose.runtime.ComposerImpl composer = (androidx.compose.runtime.ComposerImpl) composerArg;
                ((Integer) changedArg).getClass();
                int changed = androidx.compose.runtime.p_2.I(this.$$changedFlags | 1);
                RecordRelation recordRelation = (RecordRelation) this.$relation;
                t0.q_2 modifier = (t0.q_2) this.$onClick;
                int defaults = this.$default;
                RelatedRecordRenderer.RelatedRecordCard((RecordContent) this.$content, recordRelation, (RelatedTargetState) this.$target, this.$title, this.$action, modifier, composer, changed, defaults);
                return S5.A_2.a;
            }
        }
    }

    public RecordRelationContent(RecordContent recordContent, RecordRelation recordRelation, RelatedTargetState relatedTargetState, String title, g6.a_2 action, t0.q_2 modifier, int changedFlags, int defaults) {
        this.kind = 1;
        this.$content = recordContent;
        this.$relation = recordRelation;
        this.$target = relatedTargetState;
        this.$title = title;
        this.$action = action;
        this.$onClick = modifier;
        this.$$changedFlags = changedFlags;
        this.$default = defaults;
    }
}
