package com.dalvalor.indexrecord

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration

/**
 * Leaves io.objectbox and androidx.sqlite (the search index's bundled SQLite) to the ordinary class
 * loader: their JNI libraries bind to one class loader only, and every Robolectric sandbox has its own.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("io.objectbox")
            .doNotAcquirePackage("androidx.sqlite")
            .build()
}
