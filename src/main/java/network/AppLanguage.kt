package network

import app.settings2.AppSettings
import okhttp3.Interceptor
import okhttp3.Response
import java.util.Locale

/**
 * Interceptor of the app's image loader: a request that names no language asks for the one chosen
 * in settings (the system's when none is chosen).
 */
object AppLanguage : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.header("Accept-Language") != null) return chain.proceed(request)
        val locale = AppSettings.appLanguageFlow.value.locale ?: Locale.getDefault()
        return chain.proceed(request.newBuilder().header("Accept-Language", locale.toLanguageTag()).build())
    }
}
