/*
 * Callable that runs a Kotlin Function0 and returns its result. Every kind takes the same path,
 * including values outside 0 to 2, so kind does not change what call does.
 */
package app.observe;

import java.util.concurrent.Callable;

import kotlin.jvm.functions.Function0;

public final class ActionCallable implements Callable {
    public final int kind;
    public final Function0 action;

    public ActionCallable(int i, Function0 action) {
        this.kind = i;
        this.action = action;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.kind) {
            case 0:
                return this.action.invoke();
            case 1:
                return this.action.invoke();
            case 2:
                return this.action.invoke();
            default:
                return this.action.invoke();
        }
    }
}
