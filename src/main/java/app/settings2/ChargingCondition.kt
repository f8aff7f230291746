package app.settings2

/** When the text (semantic) index runs by itself. */
enum class ChargingCondition { OFF, ON, CHARGING_ONLY }
