/*
 * Kotlin Function0 that cancels an ObjectBox DataSubscription and returns Unit. Both branches of
 * invoke do the same work, so the kind given to the constructor has no effect.
 */
package app.observe;

import io.objectbox.reactive.DataSubscription;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CancelSubscription implements Function0<Unit> {
    public final int kind;
    public final DataSubscription subscription;

    /**
     * The constructor takes the subscription first and the kind second.
     */
    public CancelSubscription(DataSubscription dataSubscription, int i) {
        this.kind = i;
        this.subscription = dataSubscription;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        int i = this.kind;
        DataSubscription dataSubscription = this.subscription;
        switch (i) {
            case 0:
                dataSubscription.cancel();
                return Unit.INSTANCE;
            default:
                dataSubscription.cancel();
                return Unit.INSTANCE;
        }
    }
}
