/*
 * Keeps a single install attempt in a private preferences file and moves it through phases. begin
 * writes a fresh PRECOMMIT record under a new random nonce, and markAwaiting advances it to
 * AWAITING. markTerminal, suppress, clear and clearPrecommit record the outcome or remove the
 * record. Each change first re-reads the stored record and acts only when the session id matches,
 * and for most calls the nonce too, so a call holding a stale nonce or session does nothing. All
 * access runs under one static lock, and writes go through PrefsWriter.commitSync.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.Objects;
import java.util.UUID;

/**
 * Persists install-attempt lifecycle state.
 */
public final class InstallAttemptStore {

    /**
     * A snapshot of the stored record as readAttempt builds it. terminalStatus and terminalMsg are
     * null until they are written, and a missing phase reads as PRECOMMIT.
     */
    public static final class Attempt {
        public final String nonce;
        public final int sessionId;
        public final String phase;
        public final long startedAtMillis;
        public final Integer terminalStatus;
        public final String terminalMsg;
        public final boolean suppressed;

        public Attempt(String nonce, int sessionId, String phase, long startedAtMillis, Integer terminalStatus, String terminalMsg, boolean suppressed) {
            this.nonce = nonce;
            this.sessionId = sessionId;
            this.phase = phase;
            this.startedAtMillis = startedAtMillis;
            this.terminalStatus = terminalStatus;
            this.terminalMsg = terminalMsg;
            this.suppressed = suppressed;
        }

        public final String getPhase() {
            return this.phase;
        }

        public final int getSessionId() {
            return this.sessionId;
        }

        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Attempt)) {
                return false;
            }
            Attempt attempt = (Attempt) obj;
            if (!Objects.equals(this.nonce, attempt.nonce)) {
                return false;
            }
            if (this.sessionId != attempt.sessionId) {
                return false;
            }
            if (!Objects.equals(this.phase, attempt.phase)) {
                return false;
            }
            if (this.startedAtMillis != attempt.startedAtMillis) {
                return false;
            }
            if (!Objects.equals(this.terminalStatus, attempt.terminalStatus)) {
                return false;
            }
            if (!Objects.equals(this.terminalMsg, attempt.terminalMsg)) {
                return false;
            }
            return this.suppressed == attempt.suppressed;
        }

        public final int hashCode() {
            // Field hashes are folded in declaration order with factor 31, and the nullable fields
            // count as 0 when null.
            int result = this.nonce.hashCode() * 31;
            result = (Integer.hashCode(this.sessionId) + result) * 31;
            result = (this.phase.hashCode() + result) * 31;
            result = (Long.hashCode(this.startedAtMillis) + result) * 31;
            Integer num = this.terminalStatus;
            result = (result + (num == null ? 0 : num.hashCode())) * 31;
            String str = this.terminalMsg;
            return Boolean.hashCode(this.suppressed) + ((result + (str != null ? str.hashCode() : 0)) * 31);
        }

        public final String toString() {
            return "Attempt(nonce=" + this.nonce + ", sessionId=" + this.sessionId + ", phase=" + this.phase + ", startedAtMillis=" + this.startedAtMillis + ", terminalStatus=" + this.terminalStatus + ", terminalMsg=" + this.terminalMsg + ", suppressed=" + this.suppressed + ")";
        }
    }

    /** Replaces the stored attempt with a fresh one in the PRECOMMIT phase. */
    public static final class WriteNewAttempt extends Lambda implements Function1 {
        public final String nonce;
        public final int sessionId;

        public WriteNewAttempt(String nonce, int sessionId) {
            super(1);
            this.nonce = nonce;
            this.sessionId = sessionId;
        }

        @Override
        public final Object invoke(Object obj) {
            SharedPreferences.Editor editor = (SharedPreferences.Editor) obj;
            // Clearing first drops the terminal status, message and suppressed flag left by an
            // earlier attempt, so the new record holds only the four keys written below.
            editor.clear();
            editor.putString("nonce", this.nonce);
            editor.putInt("session_id", this.sessionId);
            editor.putString("phase", "PRECOMMIT");
            // The start time is taken when the edit runs, not when the action is built.
            editor.putLong("started_at", System.currentTimeMillis());
            return Unit.INSTANCE;
        }
    }

    /**
     * An edit that removes every key. No nonce is left, so readAttempt then returns null.
     */
    public static final class ClearAttempt extends Lambda implements Function1 {
        public static final ClearAttempt INSTANCE = new ClearAttempt(1);

        public ClearAttempt(int arity) {
            super(arity);
        }

        @Override
        public final Object invoke(Object obj) {
            SharedPreferences.Editor editor = (SharedPreferences.Editor) obj;
            editor.clear();
            return Unit.INSTANCE;
        }
    }

    /**
     * An edit that only sets the suppressed flag and keeps the rest of the record.
     */
    public static final class MarkSuppressed extends Lambda implements Function1 {
        public static final MarkSuppressed INSTANCE = new MarkSuppressed(1);

        public MarkSuppressed(int arity) {
            super(arity);
        }

        @Override
        public final Object invoke(Object obj) {
            SharedPreferences.Editor editor = (SharedPreferences.Editor) obj;
            editor.putBoolean("suppressed", true);
            return Unit.INSTANCE;
        }
    }

    /**
     * An edit that overwrites only the phase key.
     */
    public static final class WriteAttemptPhase extends Lambda implements Function1 {
        public final String phase;

        public WriteAttemptPhase(String phase) {
            super(1);
            this.phase = phase;
        }

        @Override
        public final Object invoke(Object obj) {
            SharedPreferences.Editor editor = (SharedPreferences.Editor) obj;
            editor.putString("phase", this.phase);
            return Unit.INSTANCE;
        }
    }

    /**
     * Static, so every instance in the process serialises on the same lock even though each holds
     * its own preferences handle.
     */
    public static final Object lock = new Object();
    public final SharedPreferences prefs;

    public InstallAttemptStore(Context context) {
        // The application context is used so the store keeps no shorter-lived context alive.
        this.prefs = context.getApplicationContext().getSharedPreferences("install_attempt", Context.MODE_PRIVATE);
    }

    /**
     * Returns the new nonce, or null when the commit reports failure. The caller must keep the
     * nonce to advance or clear this attempt later.
     */
    public final String begin(int i) {
        // The nonce is generated outside the lock, because only the write needs to be guarded.
        String string = UUID.randomUUID().toString();
        synchronized (lock) {
        	if (!PrefsWriter.commitSync(this.prefs, "InstallAttempt.begin", new WriteNewAttempt(string, i))) {
                return null;
            }
        }
        return string;
    }

    public final void clear() {
        synchronized (lock) {
            PrefsWriter.commitSync(this.prefs, "InstallAttempt.clear", ClearAttempt.INSTANCE);
        }
    }

    /**
     * Removes the record only while it still carries this session and nonce and is in PRECOMMIT. A
     * null nonce, or any later phase, leaves the record untouched.
     */
    public final void clearPrecommit(int sessionId, String str) {
        if (str == null) {
            return;
        }
        synchronized (lock) {
            Attempt attemptReadAttempt = readAttempt();
            if (attemptReadAttempt != null && Objects.equals(attemptReadAttempt.nonce, str) && attemptReadAttempt.sessionId == sessionId) {
                if (!Objects.equals(attemptReadAttempt.getPhase(), "PRECOMMIT")) {
                    return;
                }
                PrefsWriter.commitSync(this.prefs, "InstallAttempt.clearPrecommit", PrecommitClearAction.INSTANCE);
            }
        }
    }

    /**
     * Moves PRECOMMIT to AWAITING for the matching session and nonce. From any other phase nothing
     * changes.
     */
    public final void markAwaiting(int sessionId, String str) {
        updatePhase(str, sessionId, "AWAITING", "PRECOMMIT");
    }

    /**
     * Matches on the session id only, with no nonce, so it can flag an attempt whose nonce the
     * caller no longer holds.
     */
    public final void suppress(int sessionId) {
        synchronized (lock) {
            Attempt attemptReadAttempt = readAttempt();
            if (attemptReadAttempt == null || attemptReadAttempt.sessionId != sessionId) {
                return;
            }
            PrefsWriter.commitSync(this.prefs, "InstallAttempt.suppressed", MarkSuppressed.INSTANCE);
        }
    }

    public final Attempt get() {
        return getAttempt();
    }

    /**
     * Reading under the lock orders this read after any check-and-write sequence already in
     * progress.
     */
    public final Attempt getAttempt() {
        Attempt attemptReadAttempt;
        synchronized (lock) {
            attemptReadAttempt = readAttempt();
        }
        return attemptReadAttempt;
    }

    /**
     * Reads the persisted attempt, or null when none is stored. Callers hold {@code lock}.
     */
    public final Attempt readAttempt() {
        Attempt attempt;
        SharedPreferences sharedPreferences = prefs;
        String string = sharedPreferences.getString("nonce", null);
        // The nonce marks presence: without it no attempt exists, whatever other keys remain.
        if (string == null) {
            return null;
        }
        // contains is checked because getInt cannot express absence, so a missing status becomes
        // null rather than 0.
        Integer numValueOf = sharedPreferences.contains("terminal_status") ? Integer.valueOf(sharedPreferences.getInt("terminal_status", 0)) : null;
        // A missing phase reads as PRECOMMIT, the phase that begin writes.
        String string2 = sharedPreferences.getString("phase", "PRECOMMIT");
        if (string2 == null) {
            string2 = "PRECOMMIT";
        }
        // A missing session id reads as -1 and a missing start time as 0.
        attempt = new Attempt(string, sharedPreferences.getInt("session_id", -1), string2, sharedPreferences.getLong("started_at", 0L), numValueOf, sharedPreferences.getString("terminal_msg", null), sharedPreferences.getBoolean("suppressed", false));
        return attempt;
    }

    /**
     * Does nothing when no attempt is stored or the session differs. A status of 0 skips the nonce
     * and RESOLVED checks, so it is recorded for the session whatever nonce is passed. Any other
     * status needs the matching nonce and a phase other than RESOLVED.
     */
    public final void markTerminal(int sessionId, int status, String nonce, String terminalMsg) {
        synchronized (lock) {
        	Attempt attemptReadAttempt = readAttempt();
            if (attemptReadAttempt != null) {
                if (attemptReadAttempt.sessionId != sessionId) {
                    return;
                }
                if (status != 0) {
                    if (!Objects.equals(attemptReadAttempt.nonce, nonce)) {
                        return;
                    }
                    if (Objects.equals(attemptReadAttempt.getPhase(), "RESOLVED")) {
                        return;
                    }
                }
                // Status 3 is dropped once the attempt is suppressed; other statuses are still
                // written.
                if (attemptReadAttempt.suppressed && status == 3) {
                    return;
                }
                // The status and message go into a WriteTerminalStatus edit, and the phase is not
                // changed here.
                PrefsWriter.commitSync(this.prefs, "InstallAttempt.terminal", new WriteTerminalStatus(status, terminalMsg));
            }
        }
    }

    /**
     * A guarded transition. It needs a stored attempt with this nonce and session and never leaves
     * RESOLVED. When expectedPhase is non-null, the current phase must also equal it. For example,
     * markAwaiting passes AWAITING and PRECOMMIT, so a record that is already AWAITING stays as it
     * is.
     */
    public final void updatePhase(String nonce, int sessionId, String newPhase, String expectedPhase) {
        if (nonce == null) {
            return;
        }
        synchronized (lock) {
            Attempt attemptReadAttempt = readAttempt();
            if (attemptReadAttempt == null || !Objects.equals(attemptReadAttempt.nonce, nonce) || attemptReadAttempt.sessionId != sessionId) {
                return;
            }
            if (Objects.equals(attemptReadAttempt.getPhase(), "RESOLVED")) {
                return;
            }
            if (expectedPhase != null && !Objects.equals(attemptReadAttempt.getPhase(), expectedPhase)) {
                return;
            }
            // The new phase is appended to the label, giving for example InstallAttempt.AWAITING.
            PrefsWriter.commitSync(this.prefs, "InstallAttempt.".concat(newPhase), new WriteAttemptPhase(newPhase));
        }
    }
}
