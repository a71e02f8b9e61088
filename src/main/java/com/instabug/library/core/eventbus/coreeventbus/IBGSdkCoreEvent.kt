package com.instabug.library.core.eventbus.coreeventbus

/**
 * The events the SDK's core posts on its event bus.
 */
sealed class IBGSdkCoreEvent {

    /**
     * The backend's features configuration arrived, as its JSON text.
     */
    class FeaturesFetched(val response: String) : IBGSdkCoreEvent()

    /**
     * The events of a V3 session's lifecycle.
     */
    sealed class V3Session : IBGSdkCoreEvent() {
        /**
         * partialId is unsigned, the same as IBGSession's partial id.
         */
        class V3StartedInForeground(val uuid: String, val startTime: Long, val partialId: UInt) : V3Session()

        object V3SessionFinished : V3Session()
    }

    /**
     * The repro modes, by feature key.
     */
    class ReproState(val modesMap: Map<Int, Int>) : IBGSdkCoreEvent()
}
