package app.settings2

/** When images are indexed by themselves. */
enum class ImageIndexMode {
    OFF, ON, WIFI_ONLY;

    /** Whether image indexing may run by itself, given whether Wi-Fi is connected. */
    fun allows(wifi: Boolean): Boolean = this == ON || (this == WIFI_ONLY && wifi)
}
