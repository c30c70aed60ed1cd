package app.activation2

/**
 * The billing servers the portal selection offers: the preset default server and a backup whose
 * address the user types. fromUrl/fromPortal tell which option a stored URL belongs to.
 */
enum class FailedOption(
    val displayName: String,
    val description: String,
    val presetUrl: String?,
) {
    PRIMARY("Primary", "The default activation server", "https://billing.example"),
    BACKUP("Backup", "Another server address from your provider", null);

    companion object {
        private fun normalize(url: String?): String = url?.trim()?.trimEnd('/')?.lowercase() ?: ""

        /** The preset whose URL equals [url] (ignoring case and trailing slashes), else [BACKUP]. */
        @JvmStatic
        fun fromUrl(url: String?): FailedOption =
            entries.firstOrNull { it.presetUrl != null && normalize(it.presetUrl) == normalize(url) } ?: BACKUP

        /** [fromUrl] under the name the settings screen uses. */
        @JvmStatic
        fun fromPortal(url: String?): FailedOption = fromUrl(url)
    }
}

/** The portal option under the name the save coroutines use. */
typealias PortalSource = FailedOption
