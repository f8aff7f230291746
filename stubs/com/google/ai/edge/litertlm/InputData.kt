package com.google.ai.edge.litertlm

/** Stand-in for LiteRT-LM's embedding inputs: a text or the bytes of an image. */
sealed class InputData {
    class Text(val text: String) : InputData()
    class Image(val bytes: ByteArray) : InputData()
}
