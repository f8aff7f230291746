package app.stats

// Moved out of CacheUtil.kt: a merged font-style helper under obfuscated names that nothing calls.
fun v6.f0_2.italic(): J6.o_2 =
  J6.p_2.d[this] ?: v6.o_2.f(this)
