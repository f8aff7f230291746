/*
 * Binds a string to a one-argument callback so it can be run later with no arguments: invoke
 * passes the stored value to callback and returns Unit.INSTANCE.
 */
package app.download.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class BoundCallback implements Function0 {
    public final int index;
    public final Function1 callback;
    public final String value;

    /**
     * The argument order differs from the field order: callback and value come first, and index
     * comes last.
     */
    public BoundCallback(Function1 callback, String value, int index) {
        this.index = index;
        this.callback = callback;
        this.value = value;
    }

    @Override // Function0
    public final Object invoke() {
        // Every case from 0 to 7 and the default make the identical call. Whatever index holds,
        // including negatives or values above 7, invoke does the same thing, and a null callback
        // throws NullPointerException on every path.
        switch (this.index) {
            case 0:
                this.callback.invoke(this.value);
                return Unit.INSTANCE;
            case 1:
                this.callback.invoke(this.value);
                return Unit.INSTANCE;
            case 2:
                this.callback.invoke(this.value);
                return Unit.INSTANCE;
            case 3:
                this.callback.invoke(this.value);
                return Unit.INSTANCE;
            case 4:
                this.callback.invoke(this.value);
                return Unit.INSTANCE;
            case 5:
                this.callback.invoke(this.value);
                return Unit.INSTANCE;
            case 6:
                this.callback.invoke(this.value);
                return Unit.INSTANCE;
            case 7:
                this.callback.invoke(this.value);
                return Unit.INSTANCE;
            default:
                this.callback.invoke(this.value);
                return Unit.INSTANCE;
        }
    }
}
