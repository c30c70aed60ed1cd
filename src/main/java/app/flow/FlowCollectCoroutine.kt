package app.flow

import kotlinx.coroutines.flow.Flow

/**
 * Returns only when the flow completes; flow exceptions reach the caller.
 */
class FlowCollectCoroutine(private val flow: Flow<Any>) {
    suspend operator fun invoke() {
        // Collects the flow and discards every value
        flow.collect { }
    }
}
