/*
 * Runs at process start: it loads settings, performs a one-time module registration followed by an
 * async load, and initializes the database, capture diagnostics and search. It then attaches a
 * raw-data observer to the store, starts sync and may launch an auto-backup thread. The order
 * matters: `DatabaseProvider.init` must run before `DatabaseProvider.store` is read.
 * `ModuleLoader` and `CaptureDiagnostics` hold shared static state, guarded by their own locks.
 * The class also supplies the app-wide Coil image loader.
 */
package com.dalvalor.indexrecord

import android.app.Application
import android.content.Context
import android.os.Build
import backup.AutoBackupManager
import app.capture.CaptureDiagnostics
import app.capture.DataProcessor
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.sync.RecordSyncBridge
import database.DatabaseProvider
import kotlinx.coroutines.launch
import app.backup.DefaultStrategy
import app.backup.IdleState
import app.backup.ModuleLoader
import network.AppLanguage
import okhttp3.OkHttpClient
import app.search.SearchRuntime
import app.settings2.AppSettings
import strategy.StrategyRegistry

/**
 * Application 入口：初始化设置、对象存储、同步与自动备份，并提供全局图片加载器。
 */
class App : Application(), ImageLoaderFactory {
    override fun onCreate() {
        super.onCreate()

        // 加载应用设置
        AppSettings.load(this)

        // 模块只初始化一次；注册失败时将状态置为 IdleState
        if (!ModuleLoader.initialized) {
            // The check is done twice: the outer unlocked read skips the lock once initialized,
            // and inside the lock the flag is rechecked and set, so only one caller gets true and
            // runs registration.
            val firstInit = synchronized(ModuleLoader.INSTANCE) {
                if (ModuleLoader.initialized) {
                    false
                } else {
                    ModuleLoader.initialized = true
                    true
                }
            }
            if (firstInit) {
                try {
                    StrategyRegistry.register(DefaultStrategy())
                } catch (e: Throwable) {
                    // A registration failure only sets the state to IdleState; the `load()` launch
                    // below still runs either way.
                    ModuleLoader.state.value = IdleState
                }
                ModuleLoader.scope.launch { ModuleLoader.load() }
            }
        }

        // 初始化对象存储
        DatabaseProvider.init(this)
        CaptureDiagnostics.init(this)
        // 初始化搜索运行时
        SearchRuntime.init(this)
        // 监听本地对象存储的原始数据变化
        val store = DatabaseProvider.store
        // Under the diagnostics lock, a new observer is created only if the store changed or none
        // exists; the old subscription is cancelled first so it is not left running beside the new
        // one.
        val resubscribed = synchronized(CaptureDiagnostics.lock) {
            if (CaptureDiagnostics.observedStore === store && CaptureDiagnostics.subscription != null) {
                false
            } else {
                CaptureDiagnostics.subscription?.cancel()
                CaptureDiagnostics.observedStore = store
                CaptureDiagnostics.lastRefreshAt = 0L
                CaptureDiagnostics.subscription = store.subscribe(RawData::class.java).observer(DataProcessor(0, store))
                true
            }
        }
        // The initial refresh runs only when a new subscription was made, outside the lock.
        if (resubscribed) {
            CaptureDiagnostics.refresh(store)
        }
        RecordSyncBridge.init(this)

        val settings = applicationContext.getSharedPreferences("record_export", Context.MODE_PRIVATE)
        val autoBackupEnabled = settings.getBoolean("auto_backup_enabled", false)
        // The interval is clamped to 1–168 hours, so a stored 0 becomes 1 and 500 becomes 168.
        val autoBackupInterval = settings.getInt("auto_backup_interval_hours", 24).coerceIn(1, 168)
        if (autoBackupEnabled) {
            val backupManager = AutoBackupManager(applicationContext)
            val now = System.currentTimeMillis()
            val lastBackupAt = backupManager.backupDao.latestBackup()?.timestamp ?: 0L
            // 从未备份、时间异常或距上次备份已超过间隔时，在低优先级后台线程执行备份
            if (autoBackupEnabled && (lastBackupAt <= 0L || lastBackupAt > now || now - lastBackupAt >= autoBackupInterval.coerceIn(1, 168) * 3600000L)) {
                // The backup runs on a plain low-priority thread, and onCreate does not wait for
                // it.
                val thread = Thread { backupManager.runBackup() }
                thread.name = "index_record_auto_backup"
                thread.priority = Thread.MIN_PRIORITY
                thread.start()
            }
        }
    }

    /**
     * 全局图片加载器。
     */
    override fun newImageLoader(): ImageLoader {
        // Each call builds a fresh OkHttpClient, with `AppLanguage` added as an interceptor on
        // every image request.
        val client = OkHttpClient.Builder()
            .addInterceptor(AppLanguage)
            .build()
        return ImageLoader.Builder(this)
            .okHttpClient(client)
            .components {
                // 动图解码：API 28+ 用 ImageDecoder，低版本用 GifDecoder
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    add(ImageDecoderDecoder.Factory())
                } else {
                    add(GifDecoder.Factory())
                }
            }
            .crossfade(true)
            .build()
    }
}
