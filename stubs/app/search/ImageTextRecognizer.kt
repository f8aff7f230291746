package app.search

import java.io.File

/**
 * Plain stand-in for the on-device OCR engine (its text recognizer ships native code for Android
 * only): it finds no text in any image, so each image's OCR step ends as "no text".
 */
object ImageTextRecognizer {
    fun recognize(file: File): String? = null
}
