package app.errors

/** Which page the activation screen shows an error for; it picks the actions under the message. */
enum class ErrorKind {
    BLOCKED,
    EXPIRED,
    INVALID_CODE,
    LEASE_LOST,
    GENERIC,
}
