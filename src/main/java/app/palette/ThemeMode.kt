package app.palette

/** Light, dark, or following the system; settings store the index (SYSTEM, 2, by default). */
enum class ThemeMode { LIGHT, DARK, SYSTEM }
