package app.backup

/** What ModuleLoader knows of the module framework (the settings page's status card shows it). */
sealed interface FrameworkInfo

/** Not asked yet: the state until ModuleLoader.load has run. */
data object InitialStatus : FrameworkInfo

/** The module is not active: no framework service answered, or registering with it failed. */
data object IdleState : FrameworkInfo

/** A framework service answered, but its answer could not be read. */
data object UnknownFramework : FrameworkInfo

/** The module is active under the framework [name] ([detail]: its version), hooking [items]. */
data class ActiveFramework(val name: String, val detail: String?, val items: List<String>) : FrameworkInfo
