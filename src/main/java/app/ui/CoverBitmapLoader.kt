/*
 * Loads a cover image through Coil, turns the result into a Bitmap and writes a palette extracted
 * from it into a Compose state on the main dispatcher. A non-success result, a drawable that
 * yields no bitmap or any exception leaves the state untouched.
 */
package app.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.compose.runtime.MutableState
import androidx.core.graphics.drawable.toBitmap
import app.palette.ImageIndexMode
import app.palette.PaletteGenerator
import coil.imageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadCoverBitmap(context: Context, url: String, target: MutableState<*>) {
    var bitmap: Bitmap?
    try {
        val loader = context.imageLoader
        val request = ImageRequest.Builder(context)
            .data(url)
            .allowHardware(false)
            .addHeader("Referer", "https://frodo.douban.com/")
            .build()
        val result = loader.execute(request)
        val imageResponse = result as? SuccessResult
        val drawable: Drawable? = imageResponse?.drawable
        val bitmapDrawable = drawable as? BitmapDrawable
        bitmap = bitmapDrawable?.bitmap
        if (bitmap == null) {
            // Drawables that aren't a BitmapDrawable are rasterized with toBitmap as a fallback.
            bitmap = drawable?.toBitmap()
        }
        if (bitmap != null) {
            // Palette extraction runs on the caller's dispatcher, and only the state write moves
            // to Main.
            val palette = PaletteGenerator.extractPalette(bitmap)
            withContext(Dispatchers.Main) {
                @Suppress("UNCHECKED_CAST")
                (target as MutableState<ImageIndexMode?>).value = palette
            }
        }
    } catch (e: Exception) {
        // a failed cover load is ignored
    }
}
