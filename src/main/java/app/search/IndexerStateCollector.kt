/*
 * Applies each value from a watched flow, chosen by kind, to the shared SearchIndexer state. Kind
 * 0 stores download states, kinds 1 to 4 may clear an enabled flag and wake a processing channel,
 * and kind 5 closes the stale engine on a sync event. Every branch except kind 0 republishes
 * state; kind 0 writes stateFlow directly.
 */
package app.search

import app.settings2.ChargingCondition
import app.settings2.ImageIndexMode
import app.settings2.SyncEvent
import kotlinx.coroutines.flow.FlowCollector

/** 按 [kind] 区分所收集的流，更新索引器状态并按需唤醒处理循环。 */
internal class IndexerStateCollector(
    private val owner: SearchIndexer,
    private val kind: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val state = value as ModelDownloadState
                val recordsFlow = owner.stateFlow
                // Retries copy and compareAndSet until no other writer changed stateFlow in
                // between, so concurrent updates are not lost.
                while (true) {
                    val oldValue = recordsFlow.value
                    val newValue = oldValue.copy(activeBackend = owner.config.engineStatus, modelDownloadState = state)
                    if (recordsFlow.compareAndSet(oldValue, newValue)) break
                }
                val status = state.status
                // Only a READY download wakes textSignal, and only when text indexing is allowed.
                if (status == DownloadStatus.READY && owner.isTextIndexAllowed()) owner.textSignal.trySend(Unit)
            }
            // Ignores the emitted value: any emission clears imageEnabled, republishes, and wakes
            // textSignal if image indexing is still allowed.
            1 -> {
                val imageEnabled = owner.imageEnabled
                val newValue = false
                imageEnabled.value = newValue
                owner.publishState()
                // trySend never suspends; a signal the channel cannot take is dropped.
                if (owner.isImageIndexAllowed()) owner.textSignal.trySend(Unit)
            }
            2 -> {
                val isCharging = value as Boolean
                // Clears imageEnabled only when not charging under CHARGING_ONLY; false with that
                // mode clears it, while true leaves it unchanged.
                if (!isCharging && owner.semanticAutoIndexMode.value == ChargingCondition.CHARGING_ONLY) {
                    val imageEnabled = owner.imageEnabled
                    val newValue = false
                    imageEnabled.value = newValue
                }
                owner.publishState()
                if (owner.isImageIndexAllowed()) owner.textSignal.trySend(Unit)
            }
            // Clears textEnabled whatever the value, then wakes imageSignal when text indexing is
            // allowed.
            3 -> {
                val textEnabled = owner.textEnabled
                val newValue = false
                textEnabled.value = newValue
                owner.publishState()
                if (owner.isTextIndexAllowed()) owner.imageSignal.trySend(Unit)
            }
            4 -> {
                val onWifi = value as Boolean
                // Clears textEnabled only off Wi-Fi in WIFI_ONLY mode; other modes leave it
                // unchanged on either network.
                if (!onWifi && owner.imageAutoIndexMode.value == ImageIndexMode.WIFI_ONLY) {
                    val textEnabled = owner.textEnabled
                    val newValue = false
                    textEnabled.value = newValue
                }
                owner.publishState()
                if (owner.isTextIndexAllowed()) owner.imageSignal.trySend(Unit)
            }
            // The cast only checks the value is a SyncEvent; its content is unused.
            5 -> {
                value as SyncEvent
                refreshSuspending()
            }
            else -> {
                (value as Number).toLong()
                // Trims the image cache, keeping no file, and then publishes state, whatever number arrives.
                owner.fileStore.onFileCached(null)
                owner.publishState()
            }
        }
    }

    /**
     * Closes the stale engine first, then republishes state.
     */
    private suspend fun refreshSuspending() {
        owner.config.closeStaleEngine()
        owner.publishState()
    }
}
