/*
 * Wraps an upstream flow so that each value is first passed to action and then forwarded unchanged
 * to the downstream collector, in upstream order.
 */
package app.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TransformingFlow(
    private val upstream: Flow<Any>,
    private val action: suspend (Any) -> Unit
) : Flow<Any> {
    override suspend fun collect(collector: FlowCollector<Any>) {
        upstream.collect(object : FlowCollector<Any> {
            override suspend fun emit(value: Any) {
                action(value)
                collector.emit(value)
            }
        })
    }
}
