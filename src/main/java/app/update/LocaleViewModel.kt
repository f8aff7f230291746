package app.update

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The app-wide view model that AppContent hands to the scaffold: the owner of the update check, its
 * dialog's state and the downloaded APK. It checks by itself at start when the check frequency says
 * a check is due.
 */
class LocaleViewModel(application: Application) : AndroidViewModel(application) {
    /** The check's and the dialog's state (UpdateState); DismissedState while nothing is shown. */
    @JvmField
    val result = MutableStateFlow<UpdateState>(DismissedState.INSTANCE)

    /** A downloaded APK waiting for InstallApkJob to hand it to the installer. */
    @JvmField
    val fileState = MutableStateFlow<File?>(null)

    /** The last download's error, until MessageToastJob has shown it. */
    @JvmField
    val downloadError = MutableStateFlow<String?>(null)

    init {
        val prefs = application.getSharedPreferences("update", Context.MODE_PRIVATE)
        UpdatePrefs.prefs = prefs
        UpdatePrefs.checkFrequency.value = prefs.getString("update_check_frequency", null)
            ?.let { name -> UpdateFrequency.entries.firstOrNull { it.name == name } } ?: UpdateFrequency.DAILY
        UpdatePrefs.useGithubProxy.value = prefs.getBoolean("use_github_proxy", true)
        val sinceLastCheck = System.currentTimeMillis() - prefs.getLong("last_update_check_time", 0L)
        if (sinceLastCheck >= UpdatePrefs.checkFrequency.value.intervalMillis) checkForUpdate(true)
    }

    /**
     * Checks for a newer version; CheckingState stands while the check runs. An automatic check offers
     * no skipped version and shows no "no update" or error message; a manual one (the settings
     * card) does both.
     */
    fun checkForUpdate(isAutomatic: Boolean) {
        result.value = CheckingState.INSTANCE
        viewModelScope.launch { checkUpdateCoroutine(isAutomatic) }
    }

    /** Closes the dialog, or clears a shown message. */
    fun dismiss() {
        result.value = DismissedState.INSTANCE
    }

    /**
     * The dialog's update button: starts the download of the offered version once, or runs
     * [onFallback] when this app may not install packages.
     */
    fun startDownload(context: Context, onFallback: () -> Any?) {
        if (!context.packageManager.canRequestPackageInstalls()) {
            onFallback.invoke()
        } else {
            val download = result.value as? AvailableState
            if (download != null && download.progress == null) {
                val version = download.info
                // Setting progress to 0 before the launch makes a repeated call fail the
                // null check, so a second download is not started.
                result.value = AvailableState(version, 0)
                viewModelScope.launch { downloadUpdateCoroutine(version) }
            }
        }
    }

    /** Opens the offered APK's download (through the proxy when it is on) in the browser. */
    fun openDownloadPage(updateInfo: AppUpdateInfo, useProxy: Boolean, context: Context) {
        dismiss()
        val url = if (useProxy) updateInfo.proxyDownloadUrl else updateInfo.directDownloadUrl
        // FLAG_ACTIVITY_NEW_TASK is needed because context may be a non-Activity Context.
        val intent = Intent("android.intent.action.VIEW", Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun setUpdateCheckFrequency(frequency: UpdateFrequency) {
        // With no UpdatePrefs.prefs the choice is not persisted, but the in-memory value
        // still changes.
        UpdatePrefs.prefs?.edit()?.putString("update_check_frequency", frequency.name)?.apply()
        UpdatePrefs.checkFrequency.value = frequency
    }

    fun setUseGithubProxy(enabled: Boolean) {
        UpdatePrefs.prefs?.edit()?.putBoolean("use_github_proxy", enabled)?.apply()
        UpdatePrefs.useGithubProxy.value = enabled
    }
}
