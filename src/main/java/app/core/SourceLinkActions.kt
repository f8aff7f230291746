package app.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import app.labels.LabelResolver
import app.metadata.LinkType
import app.metadata.ResolvedSourceLink
import app.sync2.RecordTask

@Composable
fun OpenSourceLinkButton(link: ResolvedSourceLink?, platform: String) {
    if (link == null) {
        return
    }
    val context = LocalContext.current
    val opensInApp = link.type == LinkType.APP_SCHEME
    val label = if (opensInApp) {
        "在${LabelResolver.platformName(platform)}中打开"
    } else {
        "在默认浏览器中打开原帖"
    }
    TextButton({ openSourceLink(context, link) }) {
        Text(text = label)
    }
}

fun openInBrowser(context: Context, url: String): Boolean {
    val result = runCatching {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // NEW_TASK lets a non-Activity context start the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Restrict resolution to apps that can browse plain https links.
        val selector = Intent(Intent.ACTION_VIEW, Uri.parse("https://"))
        selector.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.selector = selector
        context.startActivity(intent)
        true
    }
    result.exceptionOrNull()?.let {
        Log.w("SourceLinkAction", "Failed to start browser selector intent for $url", it)
    }
    // Falls back to openUrl with no package when the selector start fails.
    return result.getOrElse { openUrl(context, url, null) }
}

fun openUrl(context: Context, url: String, packageName: String?): Boolean {
    val result = runCatching {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (!packageName.isNullOrBlank()) {
            intent.setPackage(packageName)
        }
        context.startActivity(intent)
        true
    }
    result.exceptionOrNull()?.let {
        Log.w("SourceLinkAction", "Failed to start view intent for $url (pkg=$packageName)", it)
    }
    // Any failure to start is logged and reported as false, never thrown.
    return result.getOrDefault(false)
}

/** The two ways the source link's opener (RecordTask 22) starts a link. */
object SourceLinkActions {
    /** Opens [url] in the app [packageName], or in any app that takes it when the package is null. */
    fun openWithApp(context: Context, url: String, packageName: String?): Boolean = app.core.openUrl(context, url, packageName)

    /** Opens [url] in a browser. */
    fun openUrl(context: Context, url: String): Boolean = openInBrowser(context, url)
}

/** Opens a record's source: in its app with the browser as fallback, or in the browser; a toast when nothing takes it. */
fun openSourceLink(context: Context, link: ResolvedSourceLink) {
    RecordTask(context, 22, link)()
}
