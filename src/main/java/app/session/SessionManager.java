/*
 * Holds the user's session in encrypted SharedPreferences that are created on a background
 * executor as soon as the manager is constructed. The constructor submits a warmup task that
 * either sets prefs or records warmupError, and then releases the prefsReady latch. getPrefs
 * returns the cached prefs at once, or else blocks up to ten seconds on that latch and turns a
 * timeout, a recorded error or missing prefs into a SecurityException. Every token, session and
 * profile accessor goes through getPrefs, so an early call may block.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import timber.log.Timber;

public final class SessionManager {
    /**
     * Has a count of one, released by the warmup task whether creation succeeded or failed.
     */
    public final CountDownLatch prefsReady;

    /**
     * Volatile, so a value written on the warmup thread is visible to callers; it stays null until
     * warmup succeeds.
     */
    public volatile SharedPreferences prefs;

    /**
     * Set only when creation throws an Exception; getPrefs checks it after the latch opens.
     */
    public volatile Throwable warmupError;

    public SessionManager(Context context) {
        // strongbox defaults to false.
        this(context, false);
    }

    public final SharedPreferences getPrefs() {
        SharedPreferences sharedPreferences = this.prefs;
        if (sharedPreferences != null) {
            return sharedPreferences;
        }
        boolean ready;
        try {
            // Returns false after 10 seconds instead of throwing.
            ready = this.prefsReady.await(10L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // The checked InterruptedException is rethrown unchanged, without wrapping.
            throw sneakyThrow(e);
        }
        if (!ready) {
            throw new SecurityException("SessionManager: encrypted prefs warmup timed out after 10s");
        }
        Throwable error = this.warmupError;
        if (error != null) {
            throw new SecurityException("Unable to create secure storage for session data", error);
        }
        // Re-read after the latch opens: the countDown in finally runs after the prefs write, so a
        // successful warmup is visible here.
        SharedPreferences sharedPreferences2 = this.prefs;
        if (sharedPreferences2 != null) {
            return sharedPreferences2;
        }
        throw new SecurityException("SessionManager: encrypted prefs warmup completed without prefs");
    }

    /** The warmup latch under the name the application start reads. */
    public final CountDownLatch getWarmupLatch() {
        return this.prefsReady;
    }

    public final String getToken() {
        return getPrefs().getString("token", null);
    }

    public final boolean hasToken() {
        CharSequence token = getToken();
        // A null token and an empty token both count as having no token.
        return (token == null || token.length() == 0) ? false : true;
    }

    public final void saveSession(String token, String username) {
        Intrinsics.checkNotNullParameter(token, "token");
        Intrinsics.checkNotNullParameter(username, "username");
        SharedPreferences.Editor edit = getPrefs().edit();
        // session_id is overwritten with an empty string on every save.
        edit.putString("session_id", "");
        edit.putString("token", token);
        edit.putString("username", username);
        // commit writes synchronously, so the token is stored before this method returns;
        // saveUserProfile uses the asynchronous apply instead.
        edit.commit();
    }

    public final void saveUserProfile(String userId, String fullName, boolean active, String expiryDate) {
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(fullName, "fullName");
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putString("user_id", userId);
        edit.putString("full_name", fullName);
        // expiryDate may be null, and putString with null removes the key.
        edit.putString("expiry_date", expiryDate);
        edit.putBoolean("is_active", active);
        edit.apply();
    }

    public SessionManager(Context context, boolean strongbox) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Created before the task is submitted, so getPrefs can wait on it from the very first
        // call.
        this.prefsReady = new CountDownLatch(1);
        final class PrefsWarmupTask extends Lambda<Unit> implements Function0<Unit> {
            PrefsWarmupTask() {
                super(0);
            }

            @Override
            public final Unit invoke() {
                try {
                    try {
                        SessionManager sessionManager = SessionManager.this;
                        // The encrypted file is named showbox_session, and the strongbox flag is
                        // forwarded unchanged.
                        sessionManager.prefs = SecurePrefsFactory.create(context, "showbox_session", strongbox);
                    } catch (Exception e) {
                        Timber.e(e, "SessionManager: encrypted prefs warmup failed");
                        SessionManager.this.warmupError = e;
                    }
                    return Unit.INSTANCE;
                } finally {
                    // Placed in finally so waiters are released on every path; without it,
                    // getPrefs would wait the full ten seconds and then time out.
                    SessionManager.this.prefsReady.countDown();
                }
            }
        }
        // Runs invoke on the shared warmup executor, and the constructor returns without waiting.
        WarmupExecutors.executor.submit((Runnable) new PrefsWarmupTask()::invoke);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so the original Throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
