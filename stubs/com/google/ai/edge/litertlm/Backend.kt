package com.google.ai.edge.litertlm

/** Stand-in for LiteRT-LM's backend choice (no on-device engine runs here); nothing reads it. */
sealed class Backend {
    class CPU : Backend()
    class GPU : Backend()
}
