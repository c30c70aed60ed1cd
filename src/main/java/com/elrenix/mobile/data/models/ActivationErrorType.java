/*
 * Enumerates the kinds of failure an activation attempt can be tagged with, from bad or expired
 * codes and blocked access to network, server, lease and rate-limit problems, with UNKNOWN as the
 * catch-all.
 */
package com.elrenix.mobile.data.models;

import app.runner.ComparisonUtils;

import kotlin.enums.EnumEntries;

public enum ActivationErrorType {
    INVALID_CODE,
    EXPIRED,
    BLOCKED,
    PORTAL_DISABLED,
    NETWORK_ERROR,
    SERVER_ERROR,
    MAC_NOT_REGISTERED,
    PORTAL_ERROR,
    ACTIVE_ELSEWHERE,
    TAKEOVER_DENIED,
    LEASE_LOST,
    RATE_LIMITED,
    SERVICE_UNAVAILABLE,
    UNAUTHORIZED_CLIENT,
    UNKNOWN;

    /**
     * Built once from values(), so getEntries returns the same list, in declaration order, on
     * every call.
     */
    private static final EnumEntries $ENTRIES = ComparisonUtils.enumEntries(values());

    public static EnumEntries<ActivationErrorType> getEntries() {
        return $ENTRIES;
    }
}
