/*
 * Models the states of the activation screen as a fixed set of subclasses. Idle and Ready are
 * single shared instances, Loading carries a progress value and a status message, and Error is the
 * failure state. Loading is compared by value, so two instances with the same progress and message
 * are equal and hash alike.
 */
package app.activation;

import kotlin.jvm.internal.Intrinsics;

public abstract class ActivationUiState {

    public static final class Error extends ActivationUiState {

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Error)) {
                return false;
            }
            Error error = (Error) obj;
            error.getClass();
            return Intrinsics.areEqual((Object) null, (Object) null);
        }

        @Override
        public final int hashCode() {
            throw null;
        }

        @Override
        public final String toString() {
            return "Error(message=null)";
        }
    }

    /**
     * Stateless, so one shared instance serves every use, as with Ready.
     */
    public static final class Idle extends ActivationUiState {
        public static final Idle INSTANCE = new Idle();
    }

    public static final class Loading extends ActivationUiState {
        public final float progress;
        public final String message;

        /**
         * A null message is rejected with an exception before any field is set.
         */
        public Loading(float f, String str) {
            Intrinsics.checkNotNullParameter(str, "message");
            this.progress = f;
            this.message = str;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Loading)) {
                return false;
            }
            Loading loading = (Loading) obj;
            // Float.compare counts NaN as equal to NaN and tells 0.0 from -0.0, unlike the ==
            // operator.
            if (Float.compare(this.progress, loading.progress) != 0 || !Intrinsics.areEqual(this.message, loading.message)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            // Combines both fields with the usual factor 31, covering exactly the fields that
            // equals compares.
            int i = Float.hashCode(this.progress) * 31;
            return this.message.hashCode() + i;
        }

        @Override
        public final String toString() {
            return "Loading(progress=" + this.progress + ", message=" + this.message + ")";
        }
    }

    public static final class Ready extends ActivationUiState {
        public static final Ready INSTANCE = new Ready();
    }
}
