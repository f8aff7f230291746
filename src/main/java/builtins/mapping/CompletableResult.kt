package builtins.mapping

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray

/** The search history store: the saved query terms, newest first, as a JSON array under "entries". */
class CompletableResult(context: Context) {
    val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences("search_history", Context.MODE_PRIVATE)

    fun load(): List<String> {
        val array = runCatching { JSONArray(preferences.getString("entries", null) ?: return emptyList()) }
            .getOrNull() ?: return emptyList()
        return List(array.length()) { array.optString(it) }.filter { it.isNotBlank() }
    }

    fun save(entries: List<String>) {
        preferences.edit().putString("entries", JSONArray(entries).toString()).apply()
    }
}
