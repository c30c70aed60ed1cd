package coroutine

import coroutine.internal.DispatchedContinuation
import coroutine.internal.NO_THREAD_ELEMENTS
import coroutine.internal.restoreThreadContext
import coroutine.internal.updateThreadContext
import kotlin.coroutines.Continuation

/**
 * Modes 1 and 2 are the cancellable dispatch modes.
 */
fun isCancellableMode(mode: Int): Boolean = mode == 1 || mode == 2

/**
 * Turns a completion state into a [Result], failing with the cause of an exceptional completion.
 */
@Suppress("UNCHECKED_CAST")
fun <T> stateToResult(state: Any?): Result<T> =
    if (state is CompletedExceptionally) Result.failure(state.cause) else Result.success(state as T)

/**
 * Resumes [delegate] with the state taken from [task]. When [undispatched] is set, the delegate is
 * resumed in place with its thread context installed for the duration of the call.
 */
fun <T> resume(task: DispatchedTask<T>, delegate: Continuation<T>, undispatched: Boolean) {
    // The state is taken once; the exception is checked first, so a failed state never reaches
    // getSuccessfulResult.
    val state = task.takeState()
    val exception = task.getExceptionalResult(state)
    val result: Result<T> =
        if (exception != null) Result.failure(exception) else Result.success(task.getSuccessfulResult(state))
    if (undispatched) {
        // An undispatched resume requires a DispatchedContinuation; any other delegate throws
        // ClassCastException here.
        delegate as DispatchedContinuation<T>
        val continuation = delegate.continuation
        val context = continuation.context
        val oldValue = updateThreadContext(context, delegate.countOrElement)
        // NO_THREAD_ELEMENTS means nothing was installed, so no undispatched completion needs to
        // track the old value.
        val undispatchedCompletion =
            if (oldValue !== NO_THREAD_ELEMENTS) continuation.updateUndispatchedCompletion(context, oldValue) else null
        try {
            continuation.resumeWith(result)
        } finally {
            // This runs even if resumeWith throws; when a completion exists, its
            // clearThreadContext decides whether to restore here.
            if (undispatchedCompletion == null || undispatchedCompletion.clearThreadContext()) {
                restoreThreadContext(context, oldValue)
            }
        }
    } else {
        delegate.resumeWith(result)
    }
}
