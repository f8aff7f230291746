package app.observe;

import io.objectbox.reactive.DataSubscription;

import functions.Action;
import lang.Unit;

/**
 * Action that cancels the subscription; both kinds do the same and return Unit.
 */
public final class CancelSubscription implements Action {
    public final int kind;
    public final DataSubscription subscription;

    public CancelSubscription(DataSubscription dataSubscription, int i) {
        this.kind = i;
        this.subscription = dataSubscription;
    }

    @Override // functions.Action
    public final Object invoke() {
        int i = this.kind;
        DataSubscription dataSubscription = this.subscription;
        // Any kind value, including unknown ones, reaches cancel.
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
