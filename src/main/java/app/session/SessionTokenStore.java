/*
 * Keeps one session token string under a single key, in preferences built by SecurePrefsFactory,
 * through one lazily created instance per process. Every static accessor leads to
 * Companion.getInstance, which creates the store on first use with double-checked locking on the
 * volatile field. Writes use apply, so they return before the value is persisted.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide store for the session token, kept in preferences created by {@link SecurePrefsFactory}.
 */
public final class SessionTokenStore {
    /**
     * Volatile, so a thread that skips the lock still sees a fully built store.
     */
    public static volatile SessionTokenStore instance;
    public static final Companion Companion = new Companion();
    public final SharedPreferences prefs;

    public SessionTokenStore(Context context, boolean useStrongBox) {
        this.prefs = SecurePrefsFactory.create(context, "showbox_session_token", useStrongBox);
    }

    /**
     * Removes only the token key; other entries stay.
     */
    public final void clearSessionToken() {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.remove("session_token");
        editor.apply();
    }

    /**
     * Returns null when no token has been stored.
     */
    public final String getSessionToken() {
        return this.prefs.getString("session_token", null);
    }

    public final void setSessionToken(String str) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("session_token", str);
        editor.apply();
    }

    /** The shared store, as the callers name it: getInstance, of, forContext, get, init, initialize. */
    public static SessionTokenStore getInstance(Context context) {
        return Companion.getInstance(context);
    }

    public static SessionTokenStore getInstance(Context context, boolean useStrongBox) {
        return Companion.getInstance(context, useStrongBox);
    }

    public static SessionTokenStore of(Context context) {
        return Companion.getInstance(context);
    }

    public static SessionTokenStore forContext(Context context) {
        return Companion.getInstance(context);
    }

    public static SessionTokenStore get(Context context) {
        return Companion.getInstance(context);
    }

    public static SessionTokenStore init(Context context) {
        return Companion.getInstance(context);
    }

    /**
     * Forwards useStrongBox like the two-argument getInstance, but the flag has no effect once the
     * store exists.
     */
    public static SessionTokenStore initialize(Context context, boolean useStrongBox) {
        return Companion.getInstance(context, useStrongBox);
    }

    public static final class Companion {
        public final SessionTokenStore getInstance(Context context) {
            return getInstance(context, false);
        }

        /**
         * The second null check inside the lock stops two threads from both creating a store.
         * useStrongBox only counts on the call that creates the store; later calls get the
         * existing store whatever flag they pass.
         */
        public final SessionTokenStore getInstance(Context context, boolean useStrongBox) {
            SessionTokenStore instance = SessionTokenStore.instance;
            if (instance == null) {
                synchronized (this) {
                    instance = SessionTokenStore.instance;
                    if (instance == null) {
                        // The application context is kept because the store lives for the whole
                        // process.
                        Context applicationContext = context.getApplicationContext();
                        instance = new SessionTokenStore(applicationContext, useStrongBox);
                        SessionTokenStore.instance = instance;
                    }
                }
            }
            return instance;
        }
    }
}
