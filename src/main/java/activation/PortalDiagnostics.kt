package activation

/** One-line description of the portal mode for the start-up log. */
object PortalDiagnostics {

    @JvmStatic
    fun describe(mode: PortalMode, raw: String?): String =
        "mode=${mode.name} raw=${raw ?: "<none>"} cleartext=${mode == PortalMode.BACKUP_HTTP_IP}"
}
