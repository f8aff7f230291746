/*
 * Zero-argument callback whose invoke returns Conversation$sendMessageAsync$1.c().
 */
package com.google.ai.edge.litertlm;

public final class a_2 implements g6.a_2 {
    @Override
    public final Object invoke() {
        return Conversation$sendMessageAsync$1.c();
    }
}
