/*
 * Outcome type: Success carries data, Error carries an exception, and Failure is a subclass of
 * Error. Success and Failure compare by value. Error keeps identity equality, since it defines no
 * equals of its own.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public abstract class Result<T> {

    public static final class Success<T> extends Result<T> {
        public final T data;

        public Success(T data) {
            super();
            this.data = data;
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Result.Success)) {
                return false;
            }
            Result.Success that = (Result.Success) other;
            if (!Intrinsics.areEqual(this.data, that.data)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            // A null payload hashes to 0, which agrees with areEqual treating two null payloads as
            // equal.
            T obj = this.data;
            if (obj == null) {
                return 0;
            }
            return obj.hashCode();
        }

        @Override
        public final String toString() {
            return "Success(data=" + this.data + ")";
        }
    }

    /**
     * A failed result as some callers name it; every Failure is an Error, so a check for Error
     * also matches the repositories' failures.
     */
    public static class Error<T> extends Result<T> {
        /**
         * Private and read through getException; Failure passes the same exception here and to its
         * own field.
         */
        private final Exception error;

        public Error(Exception exception) {
            super();
            this.error = exception;
        }

        public Exception getException() {
            return this.error;
        }

        @Override
        public String toString() {
            return "Error(exception=" + this.error + ")";
        }
    }

    /**
     * The failed result the repositories return.
     */
    public static final class Failure<T> extends Error<T> {
        public final Exception exception;

        public Failure(Exception exception) {
            super(exception);
            // super runs first, then a null exception is rejected here, so no Failure holding a
            // null exception is ever returned.
            Intrinsics.checkNotNullParameter(exception, "exception");
            this.exception = exception;
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            // Only another Failure can be equal; an Error holding the same exception is not.
            if (!(other instanceof Result.Failure)) {
                return false;
            }
            Result.Failure that = (Result.Failure) other;
            if (!Intrinsics.areEqual(this.exception, that.exception)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            return this.exception.hashCode();
        }

        @Override
        public final String toString() {
            // Uses the same "Error(exception=...)" text that an Error with this exception prints.
            return "Error(exception=" + this.exception + ")";
        }
    }
}
