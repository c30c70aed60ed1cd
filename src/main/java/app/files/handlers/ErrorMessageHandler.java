/*
 * Receives error message strings as a one-argument Kotlin function and writes each non-null one to
 * the app error log under a fixed screen prefix. The shared INSTANCE holds no state.
 */
package app.files.handlers;

import logging.AppLogger;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ErrorMessageHandler extends Lambda<Unit> implements Function1<String, Unit> {
    public static final ErrorMessageHandler INSTANCE = new ErrorMessageHandler(1);

    public ErrorMessageHandler(int arity) {
        super(arity);
    }

    @Override // kotlin.jvm.functions.Function1
    public Unit invoke(String message) {
        onError(message);
        return Unit.INSTANCE;
    }

    public final void onError(String message) {
        if (message != null) {
            AppLogger.instance.error("FileSelectionActivity: Error - ".concat(message));
        }
    }
}
