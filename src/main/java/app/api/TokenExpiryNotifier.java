/*
 * Reacts to an expired token by sending the user to the activation screen, at most once per latch.
 * The redirecting flag is the latch: the first call sets it, and later 401s are ignored until
 * resetLatch or a failed launch clears it. Separately, suppressRedirects blocks every call until
 * allowRedirects. Each time a latch is set, a number is drawn from latchCount and a delayed
 * watchdog is posted with it; every set or release moves that number on.
 */
package app.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ProcessLifecycleOwner;

import logging.AppLogger;
import app.session.TenantStateCleaner;

import com.elrenix.mobile.ui.activation.ActivationActivity;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class TokenExpiryNotifier {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * While null, notifyTokenExpired logs a warning and returns without latching or redirecting.
     */
    public static volatile Context appContext;
    public static final AtomicBoolean redirecting = new AtomicBoolean(false);
    public static final AtomicBoolean suppressed = new AtomicBoolean(false);
    /** Incremented whenever the redirect latch is set or released. */
    public static final AtomicInteger latchCount = new AtomicInteger(0);
    public static final TokenExpiryNotifier INSTANCE = new TokenExpiryNotifier();

    /** Epoch millis of last token expiry, or 0 if never expired. */
    public static volatile long lastExpiryTime = 0;

    public static final void notifyTokenExpired() {
        if (suppressed.get()) {
            AppLogger.INSTANCE.debug("TokenExpiryNotifier: Suppressed during activation flow, ignoring 401");
            return;
        }
        Context ctx = appContext;
        if (ctx == null) {
            AppLogger.INSTANCE.warn("TokenExpiryNotifier: Not initialized, cannot redirect");
            return;
        }
        // compareAndSet lets exactly one caller through while the latch is held, even if several
        // requests fail with 401 on different threads at once.
        if (!redirecting.compareAndSet(false, true)) {
            AppLogger.INSTANCE.debug("TokenExpiryNotifier: Already redirecting, ignoring duplicate 401");
            return;
        }

        AppLogger.INSTANCE.info("TokenExpiryNotifier: Token expired — redirecting to ActivationActivity");
        lastExpiryTime = System.currentTimeMillis();

        // Each new latch gets its own count; the watchdog is scheduled for that count.
        int currentLatch = latchCount.incrementAndGet();
        android.util.Log.w("ShowBoxRecovery", "latch_set");
        // The watchdog runs on the main thread 15 seconds later, holding the latch number taken
        // just above.
        mainHandler.postDelayed(new RecoveryWatchdog(currentLatch), 15_000L);

        // The background task keeps the application context rather than ctx itself.
        final Context appCtx = ctx.getApplicationContext();

        // Clears tenant state in the background; failures are only logged.
        final class ClearTenantStateTask extends kotlin.coroutines.jvm.internal.SuspendLambda implements Function2<Object, Object, Object> {
            ClearTenantStateTask(Continuation completion) {
                super(2, completion);
            }

            @Override
            public final Continuation<Unit> create(Object value, Continuation<?> completion) {
                return (Continuation<Unit>) (Continuation) new ClearTenantStateTask((Continuation) completion);
            }

            @Override
            public final Object invoke(Object scope, Object completion) {
                return ((ClearTenantStateTask) (Continuation) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            }

            @Override
            public final Object invokeSuspend(Object result) {
                kotlin.ResultKt.throwOnFailure(result);
                TenantStateCleaner.CleanupReport report;
                try {
                    Objects.requireNonNull(appCtx);
                    report = TenantStateCleaner.clearTenantState(appCtx);
                } catch (Throwable th) {
                    AppLogger.INSTANCE.error(th, "TenantStateCleaner.clearAll threw at 401");
                    return Unit.INSTANCE;
                }
                // Cleanup results are logged only when at least one step failed; a throw from the
                // cleaner is logged above instead, and the task still ends normally.
                if (report.failed > 0) {
                    AppLogger.INSTANCE.info("401-route: TenantStateCleaner report success=%d failed=%d", Integer.valueOf(report.success), Integer.valueOf(report.failed));
                }
                return Unit.INSTANCE;
            }
        }
        // Fire-and-forget on the IO dispatcher under the process lifecycle scope, so the reset and
        // activity launch below do not wait for cleanup to finish.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(ProcessLifecycleOwner.get()), Dispatchers.getIO(), kotlinx.coroutines.CoroutineStart.DEFAULT, new ClearTenantStateTask(null));

        ApiClient.INSTANCE.reset();

        try {
            Intent intent = new Intent(ctx, ActivationActivity.class);
            // NEW_TASK is needed because ctx need not be an activity, and CLEAR_TASK drops the
            // existing back stack so the user cannot return to screens from the expired session.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ctx.startActivity(intent);
        } catch (Exception e) {
            AppLogger.INSTANCE.error(e, "TokenExpiryNotifier: Failed to launch ActivationActivity");
            // On a failed launch the latch number moves past the one the watchdog holds, and the
            // latch is released so a later 401 can try again.
            latchCount.incrementAndGet();
            redirecting.set(false);
        }
    }

    public static final void resetLatch() {
        // getAndSet releases the latch and reports whether it was held. The count is bumped either
        // way, so even a call made when no latch was held changes the number.
        boolean wasLatched = redirecting.getAndSet(false);
        latchCount.incrementAndGet();
        if (wasLatched) {
            android.util.Log.w("ShowBoxRecovery", "latch_reset");
        }
    }

    /**
     * While set, every notifyTokenExpired call returns at its first check.
     */
    public static final void suppressRedirects() {
        suppressed.set(true);
    }

    public static final void allowRedirects() {
        suppressed.set(false);
    }
}
