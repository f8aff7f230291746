package app.update

import android.app.Application
import androidx.lifecycle.AndroidViewModel

/** The app-wide view model that AppContent hands to the scaffold; the update check joins it later. */
class LocaleViewModel(application: Application) : AndroidViewModel(application)
