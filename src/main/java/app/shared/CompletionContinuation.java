package app.shared;

import core.Continuation;

/**
 * Joins Completion and Continuation for the same result type R.
 */
public interface CompletionContinuation<R> extends Completion<R>, Continuation<R> {
}
