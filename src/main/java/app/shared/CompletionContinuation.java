/*
 * Combines Completion and a Kotlin coroutine Continuation under one result type R.
 */
package app.shared;

import kotlin.coroutines.Continuation;

public interface CompletionContinuation<R> extends Completion<R>, Continuation<R> {
}
