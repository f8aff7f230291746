package strategy

import framework.FrameworkProvider

/**
 * Plain stand-in for the module framework's registration helper. On a device the framework
 * (a host program that cannot run here) answers a registration by binding its service to the
 * module app; here no framework runs, so a registration is taken and no service is ever bound.
 */
object StrategyRegistry {
    /** The framework service bound to this app; none without a framework. */
    val service: FrameworkProvider? = null

    @Suppress("UNUSED_PARAMETER")
    fun register(listener: Any) {
    }
}
