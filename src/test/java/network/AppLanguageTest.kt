/*
 * Checks the AppLanguage OkHttp interceptor. Once the app_language setting is saved and
 * AppSettings is reloaded, a request without Accept-Language gets the chosen tag, while a request
 * that already sets one keeps its own.
 */
package network

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.settings2.AppSettings
import com.dalvalor.indexrecord.AppTestRunner
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(application = Application::class)
class AppLanguageTest {
    @Test
    fun imageRequestsAskForTheLanguageChosenInSettingsUnlessTheyNameOne() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // commit writes synchronously, so the AppSettings.load call that follows reads zh-TW.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("app_language", "zh-TW").commit()
        AppSettings.load(context)
        val sent = mutableListOf<String?>()
        // AppLanguage is added first, so the second interceptor sees whatever header it set. That
        // second interceptor records the header and answers with an empty 200 without calling
        // proceed, so localhost is never contacted.
        val client = OkHttpClient.Builder().addInterceptor(AppLanguage).addInterceptor { chain ->
            sent += chain.request().header("Accept-Language")
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body("".toResponseBody()).build()
        }.build()
        // Each response is closed to release its body.
        client.newCall(Request.Builder().url("http://localhost/a.png").build()).execute().close()
        client.newCall(Request.Builder().url("http://localhost/b.png").header("Accept-Language", "fr").build()).execute().close()
        assertEquals(listOf("zh-TW", "fr"), sent)
    }
}
