package app.settings2

/** When the text (semantic) index runs by itself. */
enum class ChargingCondition {
    OFF, ON, CHARGING_ONLY;

    /** Whether indexing may run by itself, given whether the device is charging. */
    fun allows(charging: Boolean): Boolean = this == ON || (this == CHARGING_ONLY && charging)
}
