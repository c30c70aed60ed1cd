package app.api

/**
 * Outcome of one [ServerProbe.probe]: how the server answered, how long it took and which host
 * was asked.
 */
sealed class ProbeResult {
    abstract val elapsedMs: Long
    abstract val urlHost: String

    /** A billing server answered in time. */
    data class Healthy(override val elapsedMs: Long, override val urlHost: String) : ProbeResult()

    /** A billing server answered, but slower than [ServerProbe.SLOW_MS]. */
    data class Slow(override val elapsedMs: Long, override val urlHost: String) : ProbeResult()

    /** No usable answer; [reason] is dns, timeout, connect, tls, io, rate_limited or censored. */
    data class Unreachable(
        @JvmField val reason: String,
        override val elapsedMs: Long,
        override val urlHost: String
    ) : ProbeResult()

    /** Something answered that is not the billing API; [detail] says how it looked. */
    data class WrongServer(
        @JvmField val detail: String,
        override val elapsedMs: Long,
        override val urlHost: String
    ) : ProbeResult()

    /** The server answered with an HTTP 5xx. */
    data class ServerError(
        @JvmField val httpCode: Int,
        override val elapsedMs: Long,
        override val urlHost: String
    ) : ProbeResult()
}
