/*
 * Coroutine body that clears tenant state for the captured Context and reports the outcome only
 * through AppLogger. invoke builds a fresh instance via create, storing the scope argument in L$0,
 * and runs invokeSuspend once with Unit. Any Throwable from the cleanup is turned into a Result
 * failure and logged, so it does not reach the caller.
 */
package app.ui.settings;

import android.content.Context;

import app.session.TenantStateCleaner;

import logging.AppLogger;

import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

@DebugMetadata(c = "com.elrenix.mobile.ui.settings.MobileSettingsFragment$performLogout$1", f = "MobileSettingsFragment.kt", l = {}, m = "invokeSuspend")
public final class LogoutCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object L$0;
    public final Context $context;

    public LogoutCoroutine(Context context, Continuation<? super LogoutCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.$context = context;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        LogoutCoroutine logoutCoroutine = new LogoutCoroutine(this.$context, (Continuation) continuation);
        logoutCoroutine.L$0 = obj;
        return (Continuation<Unit>) (Continuation) logoutCoroutine;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((LogoutCoroutine) (Object) create((CoroutineScope) obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object result;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Only rethrows when resumed with a failure; invoke always passes Unit, so this path
        // continues.
        ResultKt.throwOnFailure(obj);
        CoroutineScope coroutineScope = (CoroutineScope) this.L$0;
        try {
            Context context = this.$context;
            // Inside the try, a null context throws here and is logged as a failure instead of
            // escaping.
            Intrinsics.checkNotNull(context);
            result = TenantStateCleaner.clearTenantState(context);
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        if (!(result instanceof kotlin.Result.Failure)) {
            TenantStateCleaner.CleanupReport cleanupReport = (TenantStateCleaner.CleanupReport) result;
            int failed = cleanupReport.failed;
            // Partial cleanup is logged as a warning: success=4 failed=1 logs both counts, while
            // failed=0 logs nothing.
            if (failed > 0) {
                AppLogger appLogger = AppLogger.instance;
                Object[] args = {new Integer(cleanupReport.success), new Integer(failed)};
                appLogger.warn("logout: TenantStateCleaner report success=%d failed=%d", args);
            }
        }
        // A successful report leaves error null, so the error log below runs only for a cleanup
        // that threw.
        Throwable error = result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : null;
        if (error != null) {
            AppLogger.instance.logError(error, "TenantStateCleaner.clearAll threw at logout");
        }
        // Returns Unit without ever suspending.
        return Unit.INSTANCE;
    }
}
