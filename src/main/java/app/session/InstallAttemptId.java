/*
 * An immutable value that pairs an installer session id with the nonce of one attempt. Two values
 * are equal only when both fields match.
 */
package app.session;

import java.util.Objects;

public final class InstallAttemptId {

    public final int sessionId;
    public final String nonce;

    public InstallAttemptId(int sessionId, String nonce) {
        this.sessionId = sessionId;
        this.nonce = nonce;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InstallAttemptId)) {
            return false;
        }
        InstallAttemptId installAttemptId = (InstallAttemptId) obj;
        if (this.sessionId != installAttemptId.sessionId) {
            return false;
        }
        return Objects.equals(this.nonce, installAttemptId.nonce);
    }

    public final int hashCode() {
        // The nonce hash is added to 31 times the session id. For example, sessionId 2 gives the
        // nonce's hash plus 62.
        return this.nonce.hashCode() + (Integer.hashCode(this.sessionId) * 31);
    }

    public final String toString() {
        return "InstallAttemptId(sessionId=" + this.sessionId + ", nonce=" + this.nonce + ")";
    }
}
