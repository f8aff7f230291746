package com.google.ai.edge.litertlm

import java.io.File
import kotlin.math.sqrt

/**
 * Stand-in for LiteRT-LM's on-device embedding engine, whose model weights cannot be had here.
 * It checks that the model file exists and computes a real vector from its input: the text's
 * words (CJK as single characters and pairs) or an image's byte triples, hashed into 768
 * dimensions, so that inputs sharing tokens lie close together.
 */
class EmbeddingEngineConfig(
    val modelPath: String,
    val backend: Backend,
    val visionBackend: Backend,
    val cacheDir: String,
)

class EmbeddingOptions(val normalize: Boolean?)

class EmbeddingResult(val embedding: FloatArray)

class EmbeddingEngine(private val config: EmbeddingEngineConfig) : AutoCloseable {
    var isInitialized: Boolean = false
        private set

    fun initialize() {
        check(File(config.modelPath).isFile) { "Model file not found: ${config.modelPath}" }
        isInitialized = true
    }

    fun computeEmbedding(inputs: List<InputData>, options: EmbeddingOptions): EmbeddingResult {
        check(isInitialized) { "Engine is not initialized" }
        val vector = FloatArray(DIMENSIONS)
        for (input in inputs) {
            val features = when (input) {
                is InputData.Text -> tokens(input.text)
                is InputData.Image -> input.bytes.toList().windowed(3).map { it.joinToString(",") }
            }
            for (feature in features) {
                val hash = feature.hashCode()
                vector[Math.floorMod(hash, DIMENSIONS)] += if (hash and 0x40000000 != 0) 1f else -1f
            }
        }
        if (options.normalize == true) {
            val norm = sqrt(vector.sumOf { (it * it).toDouble() }).toFloat()
            if (norm > 0f) for (i in vector.indices) vector[i] /= norm
        }
        return EmbeddingResult(vector)
    }

    private fun tokens(text: String): List<String> = WORD.findAll(text.lowercase()).flatMap { match ->
        val word = match.value
        if (CJK.matches(word.take(1))) word.map { it.toString() } + word.windowed(2) else listOf(word)
    }.toList()

    override fun close() {
        isInitialized = false
    }

    private companion object {
        const val DIMENSIONS = 768
        const val CJK_CLASS = "\\p{IsHan}\\p{IsHiragana}\\p{IsKatakana}\\p{IsHangul}"
        val CJK = Regex("[$CJK_CLASS]")
        val WORD = Regex("[$CJK_CLASS]+|[\\p{L}\\p{N}&&[^$CJK_CLASS]]+")
    }
}
