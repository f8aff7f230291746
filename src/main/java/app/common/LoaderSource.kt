package app.common

import app.ui.content.SwitchingTask

/** The detail loaders' names for the deferred task that reads a view model's record (tags 16, 17, 19). */
typealias LoaderSource = SwitchingTask

typealias CollectionLoader = SwitchingTask
