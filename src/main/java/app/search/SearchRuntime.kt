/*
 * Process-wide holder that starts the search engine once and lets suspending callers wait for it.
 * start records the application context, seeds the charging and Wi-Fi flows, and registers the
 * power receiver, the network callback and the record observer. It then creates the engine on a
 * background coroutine and publishes it through a deferred. resolveRuntime returns the cached
 * engine, suspends until creation completes, or returns null if start was never called. The
 * mutable flows and listener are shared with the receivers and extension functions of the same
 * package.
 */
package app.search

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.util.Log
import androidx.core.content.ContextCompat
import app.capture.RecordStorageEvents
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

object SearchRuntime {
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the scope and its other
     * children; Dispatchers.IO suits blocking engine creation.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    internal val modelStatus = MutableStateFlow(SearchIndexingState())

    /**
     * Read-only view of modelStatus for outside callers; only code in this package can change the
     * state.
     */
    val modelStatusFlow: StateFlow<SearchIndexingState> = modelStatus.asStateFlow()
    /**
     * Seeded in start; NetworkStateCallback then writes networkState on every network change.
     */
    internal val chargingState = MutableStateFlow(false)
    internal val networkState = MutableStateFlow(false)

    @Volatile
    private var appContext: Context? = null

    @Volatile
    internal var listener: SearchIndexer? = null

    /**
     * Set once by start and completed with the engine, or with null when creation throws.
     */
    @Volatile
    private var workerJob: CompletableDeferred<SearchEngine?>? = null

    /**
     * Written before the deferred completes, so later calls return at once without suspending.
     */
    @Volatile
    private var cachedHandle: SearchEngine? = null

    /**
     * Plain fields, because they are only read and written inside the synchronized start.
     */
    private var receiverRegistered = false
    private var callbackRegistered = false

    private val observer = SearchRecordObserver()

    /**
     * Suspends only while creation is still running; a failed creation yields null here, just as a
     * runtime that was never started does.
     */
    internal suspend fun resolveRuntime(): SearchEngine? {
        cachedHandle?.let { return it }
        val job = workerJob ?: return null
        return job.await()
    }

    /** The search engine, once started; null if the runtime was never started or creation failed. */
    suspend fun currentIndex(): SearchEngine? = resolveRuntime()

    /** App's start calls it under this name. */
    fun init(context: Application) = start(context)

    @Synchronized
    fun start(context: Application) {
        // A second call returns here, so receivers are registered and the engine is created at
        // most once.
        if (this.appContext != null) return
        val applicationContext = context.applicationContext
        this.appContext = applicationContext
        chargingState.value = isCharging(applicationContext)
        networkState.value = isWifiConnected(applicationContext)
        if (!receiverRegistered) {
            val receiver = PowerStateReceiver(context = applicationContext)
            val filter = IntentFilter().apply {
                addAction(Intent.ACTION_POWER_CONNECTED)
                addAction(Intent.ACTION_POWER_DISCONNECTED)
            }
            ContextCompat.registerReceiver(applicationContext, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
            receiverRegistered = true
        }
        registerNetworkCallback(applicationContext)
        RecordStorageEvents.observers.addIfAbsent(observer)
        // The deferred is published before the launch, so a resolveRuntime call made right after
        // start waits instead of returning null.
        val initJob = CompletableDeferred<SearchEngine?>()
        workerJob = initJob
        scope.launch {
            // An exception from create becomes a null engine and is not logged.
            val engine = runCatching { SearchEngine.create(applicationContext) }.getOrNull()
            cachedHandle = engine
            initJob.complete(engine)
        }
    }

    /**
     * Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
     * subscribing. The device counts as charging when it is plugged in or the status is CHARGING
     * or FULL; for example, plugged 0 with status FULL gives true. If no intent is returned,
     * BatteryManager.isCharging is used, and a missing manager gives false.
     */
    private fun isCharging(context: Context): Boolean {
        val intent = runCatching {
            context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        }.getOrNull()
        if (intent != null) {
            val plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
            val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            return plugged != 0 || status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL
        }
        val manager = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager ?: return false
        return manager.isCharging
    }

    /**
     * Gives false when the manager, the active network or its capabilities are missing, and when
     * any call throws.
     */
    internal fun isWifiConnected(context: Context): Boolean {
        return runCatching {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
            val network = manager.activeNetwork ?: return false
            val capabilities = manager.getNetworkCapabilities(network) ?: return false
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
        }.getOrDefault(false)
    }

    /**
     * If registration throws, the failure is logged and callbackRegistered stays false.
     */
    private fun registerNetworkCallback(context: Context) {
        if (callbackRegistered) return
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
        runCatching {
            val callback = NetworkStateCallback(searchRuntime = SearchRuntime, context = context)
            manager.registerDefaultNetworkCallback(callback)
            callbackRegistered = true
        }.onFailure {
            Log.w("SearchRuntime", "Failed to register network callback", it)
        }
    }
}
