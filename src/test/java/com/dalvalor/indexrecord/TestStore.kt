package com.dalvalor.indexrecord

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import database.DatabaseProvider
import io.objectbox.BoxStore
import org.junit.Assume.assumeTrue

/** ObjectBox's Linux library on Maven Central is built for x86_64 only. */
fun assumeStoreLoads() {
    val arch = System.getProperty("os.arch")
    assumeTrue("ObjectBox has no Linux $arch library", arch == "amd64" || arch == "x86_64")
}

/** The app's store, opened through DatabaseProvider and emptied for the test. */
fun freshStore(): BoxStore {
    assumeStoreLoads()
    DatabaseProvider.init(ApplicationProvider.getApplicationContext<Context>())
    return DatabaseProvider.store.also { it.removeAllObjects() }
}
