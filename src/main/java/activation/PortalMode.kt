package activation

/**
 * How the billing server is reached, as the portal selection tags it: the default HTTPS domain,
 * a backup over HTTPS, or a backup over plain HTTP (usually an IP address).
 */
enum class PortalMode(val value: String) {
    NORMAL_HTTPS_DOMAIN("NORMAL_HTTPS_DOMAIN"),
    BACKUP_HTTPS("BACKUP_HTTPS"),
    BACKUP_HTTP_IP("BACKUP_HTTP_IP"),
    UNKNOWN("UNKNOWN");

    companion object {
        /** The mode for a stored tag; an unknown or missing tag gives [UNKNOWN]. */
        @JvmStatic
        fun fromValue(value: String?): PortalMode =
            entries.firstOrNull { it.value.equals(value?.trim(), ignoreCase = true) } ?: UNKNOWN
    }
}
