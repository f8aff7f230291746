package app.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.compose.runtime.a0_2
import app.http.HeaderList
import app.image.ImageLoaderHolder
import app.net.HttpRequestBuilder
import app.net.ImageResponse
import app.palette.PaletteGenerator
import app.sizing.HttpDefaults
import app.stats.SubjectComposablesKt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Any exception while loading, decoding or applying the cover is swallowed, and target is left
 * unchanged.
 */
suspend fun loadCoverBitmap(context: Context, url: String, target: a0_2<*>) {
    var bitmap: Bitmap?
    try {
        val loader = ImageLoaderHolder.get(context)
        val httpRequestBuilder = HttpRequestBuilder(context)
        httpRequestBuilder.data = url
        // The request asks for a non-hardware bitmap because the palette reads the bitmap's
        // pixels.
        httpRequestBuilder.allowHardware = false
        httpRequestBuilder.sizePolicy = HttpDefaults.DEFAULT
        val headers = HeaderList(2, false)
        httpRequestBuilder.headers = headers
        // Every cover request carries this fixed Referer header.
        headers.add("Referer", "https://frodo.douban.com/")
        val request = httpRequestBuilder.build()
        val result = loader.execute(request)
        val imageResponse = result as? ImageResponse
        val drawable: Drawable? = imageResponse?.drawable
        val bitmapDrawable = drawable as? BitmapDrawable
        bitmap = bitmapDrawable?.bitmap
        if (bitmap == null) {
            // Drawables that are not BitmapDrawable are converted, so any non-null result still
            // yields a palette.
            bitmap = if (drawable != null) SubjectComposablesKt.toBitmap(drawable) else null
        }
        if (bitmap != null) {
            // The palette is built on the calling thread, and only its application moves to the
            // main thread.
            val palette = PaletteGenerator.from(bitmap)
            withContext(Dispatchers.Main) {
                applyCoverPalette(palette, target)
            }
        }
    } catch (e: Exception) {
        // a failed cover load is ignored
    }
}
