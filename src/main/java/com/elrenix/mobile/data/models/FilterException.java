/*
 * Abstract family of checked exceptions for filter requests. Offline, Timeout and Unknown carry
 * fixed messages and an optional cause, RateLimited holds an optional retry delay, and ServerError
 * holds the status code. Constructors taking an int mask and a DefaultConstructorMarker follow the
 * Kotlin default-argument pattern, where a set bit means that parameter takes its default, null.
 */
package com.elrenix.mobile.data.models;


import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class FilterException extends Exception {
    public FilterException(String message, Throwable cause, DefaultConstructorMarker marker) {
        this(message, cause);
    }

    private FilterException(String message, Throwable cause) {
        super(message, cause);
    }

    public FilterException(String message, Throwable cause, int mask, DefaultConstructorMarker marker) {
        // Bit 2 marks the cause as defaulted. RateLimited and ServerError both pass 2, so they
        // always end up with a null cause.
        this(message, (mask & 2) != 0 ? null : cause, null);
    }

    public static final class Offline extends FilterException {
        public Offline(Throwable cause, int mask, DefaultConstructorMarker marker) {
            // Bit 1 defaults the cause to null. The no-argument constructor passes 1, so Offline()
            // has no cause, and Timeout and Unknown work the same way.
            this((mask & 1) != 0 ? null : cause);
        }

        public Offline() {
            this(null, 1, null);
        }

        public Offline(Throwable cause) {
            super("No internet connection", cause, null);
        }
    }

    public static final class Timeout extends FilterException {
        public Timeout(Throwable cause, int mask, DefaultConstructorMarker marker) {
            this((mask & 1) != 0 ? null : cause);
        }

        public Timeout() {
            this(null, 1, null);
        }

        public Timeout(Throwable cause) {
            super("Request timed out", cause, null);
        }
    }

    public static final class Unknown extends FilterException {
        public Unknown(Throwable cause, int mask, DefaultConstructorMarker marker) {
            this((mask & 1) != 0 ? null : cause);
        }

        public Unknown() {
            this(null, 1, null);
        }

        public Unknown(Throwable cause) {
            super("Unknown filter error", cause, null);
        }
    }

    public static final class RateLimited extends FilterException {
        private final Long retryAfterMs;

        public final Long getRetryAfterMs() {
            return this.retryAfterMs;
        }

        public RateLimited(Long retryAfterMs) {
            // For example, retryAfterMs 4500 gives "Rate limited — try again in 4s" because
            // integer division drops the remainder, and null gives just "Rate limited".
            super("Rate limited".concat(retryAfterMs == null ? "" : " — try again in " + (retryAfterMs.longValue() / 1000) + 's'), null, 2, null);
            this.retryAfterMs = retryAfterMs;
        }
    }

    public static final class ServerError extends FilterException {
        private final int code;

        public ServerError(int code, String message) {
            // For example, code 503 with message "busy" gives "Server error 503: busy", and a null
            // message leaves "Server error 503".
            super("Server error " + code + (message == null ? "" : ": ".concat(message)), null, 2, null);
            this.code = code;
        }

        public ServerError(int code, String message, int mask, DefaultConstructorMarker marker) {
            // Bit 2 here makes the message default to null.
            this(code, (mask & 2) != 0 ? null : message);
        }

        public final int getCode() {
            return this.code;
        }
    }
}
