package database

import android.content.Context
import com.dalvalor.indexrecord.data.model.MyObjectBox
import io.objectbox.BoxStore
import java.io.File

/** Opens the app's one ObjectBox store, in the app's files folder, and hands it out. */
object DatabaseProvider {
    @Volatile
    private var opened: BoxStore? = null

    val store: BoxStore
        get() = opened ?: throw IllegalStateException("DatabaseProvider.init has not run")

    /** Opens the store once; later calls keep the open store. */
    fun init(context: Context) {
        if (opened != null) return
        synchronized(this) {
            if (opened == null) {
                val app = context.applicationContext ?: context
                opened = MyObjectBox.builder().directory(File(app.filesDir, "objectbox")).build()
            }
        }
    }
}
