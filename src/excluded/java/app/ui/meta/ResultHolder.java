/*
 * Pairs an i scope with a ContextHolder handler; both fields are set once.
 */
package app.ui.meta;

import l7.i;

public final class ResultHolder {
    public final i scope;
    public final ContextHolder handler;

    public ResultHolder(i scope, ContextHolder handler) {
        this.scope = scope;
        this.handler = handler;
    }
}
