/*
 * Builds a BeforeSyncHook from the captured thread data and passes it as the ninth argument of
 * n6.c_2.a together with navigator, 12 spacing and modifier y0_2.c. The hook is kept in the
 * composer and rebuilt only when a compared input changes. When the low two bits of p2 are 0b10
 * and composer.z() returns true, composer.R() runs and n6.c_2.a is not called.
 */
package app.thread.ui;

import B.G_2;

import S5.A_2;

import androidx.compose.runtime.H_2;
import androidx.compose.runtime.a0_2;

import com.dalvalor.indexrecord.data.model.UniversalRecord;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import z.D_2;
import z.y0_2;

/**
 * Lazy list body of a record detail; the item builder is remembered until an input changes.
 */
public final class RecordDetailContent implements g6.n_2 {
    public final G_2 navigator;
    public final String title;
    public final String subtitle;
    public final boolean isMainPost;
    public final UniversalRecord mainPost;
    public final UniversalRecord currentRecord;
    public final LinkedHashMap floorsByPlatform;
    public final a0_2 floorsState;
    public final g6.k_2 onFloorClick;
    public final ArrayList floors;
    public final UniversalRecord relatedRecord;
    public final ArrayList replies;
    public final a0_2 expandedState;
    public final g6.n_2 content;

    public RecordDetailContent(G_2 navigator, String title, String subtitle, boolean isMainPost, UniversalRecord mainPost, UniversalRecord currentRecord, LinkedHashMap floorsByPlatform, a0_2 floorsState, g6.k_2 onFloorClick, ArrayList floors, UniversalRecord relatedRecord, ArrayList replies, a0_2 expandedState, g6.n_2 content) {
        this.navigator = navigator;
        this.title = title;
        this.subtitle = subtitle;
        this.isMainPost = isMainPost;
        this.mainPost = mainPost;
        this.currentRecord = currentRecord;
        this.floorsByPlatform = floorsByPlatform;
        this.floorsState = floorsState;
        this.onFloorClick = onFloorClick;
        this.floors = floors;
        this.relatedRecord = relatedRecord;
        this.replies = replies;
        this.expandedState = expandedState;
        this.content = content;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Object invoke(Object p1, Object p2) {
        H_2 composer = (H_2)(p1);
        int flags = ((Number)(p2)).intValue();
        if ((flags & 0b11) != 0b10 || !composer.z()) {
            D_2 mod = y0_2.c;
            z.h_2 spacing = z.j_2.g(12);
            // The group opened with this key ends at composer.p(false) right after the hook is
            // read, so the change checks and the L()/i0 pair all sit between the two calls.
            composer.X(1642116981);
            // Uses | rather than || so every comparison call on the composer runs on every pass,
            // even after one has reported a change; g takes the boolean, f and h the other inputs.
            boolean changed$iv$iv = composer.f(title) | composer.f(subtitle);
            changed$iv$iv |= composer.g(isMainPost);
            changed$iv$iv |= composer.h(mainPost);
            changed$iv$iv |= composer.h(currentRecord);
            changed$iv$iv |= composer.h(floorsByPlatform);
            changed$iv$iv |= composer.f(floorsState);
            changed$iv$iv |= composer.f(onFloorClick);
            changed$iv$iv |= composer.h(floors);
            changed$iv$iv |= composer.h(relatedRecord);
            changed$iv$iv |= composer.h(replies);
            changed$iv$iv |= composer.f(expandedState);
            Object result$iv = composer.L();
            // Example: if only replies changed, h(replies) is true and a fresh hook holding the
            // new list is stored through i0; if nothing changed and a hook is stored, that same
            // object is reused.
            if (changed$iv$iv || result$iv == androidx.compose.runtime.j_2.a) {
                // Argument order differs from the field order: isMainPost, floors and replies come
                // first, and the content lambda is handed in here as well.
                result$iv = new BeforeSyncHook(
                        isMainPost,
                        floors,
                        replies,
                        mainPost,
                        currentRecord,
                        relatedRecord,
                        title,
                        subtitle,
                        content,
                        floorsByPlatform,
                        floorsState,
                        onFloorClick,
                        expandedState);
                composer.i0(result$iv);
            }

            g6.k_2 onLinkClick = (g6.k_2)(result$iv);
            composer.p(false);

            // Passes null or false for the remaining parameters and the constant ints 24582 and
            // 492 as the last two arguments.
            n6.c_2.a(
                    mod,
                    navigator,
                    null,
                    spacing,
                    null,
                    null,
                    false,
                    null,
                    onLinkClick,
                    composer,
                    24582,
                    492);
        } else {
            composer.R();
        }

        return A_2.a;
    }
}
