package app.settings2

/** When images are indexed by themselves. */
enum class ImageIndexMode { OFF, ON, WIFI_ONLY }
