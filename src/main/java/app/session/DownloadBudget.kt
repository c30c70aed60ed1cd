package app.session

/** The download's verifiability rule. */
object DownloadBudget {
    /** Nothing to check the file against: neither a known size nor a published SHA-256. */
    fun isUnverifiable(totalKnown: Boolean, shaPresent: Boolean): Boolean = !totalKnown && !shaPresent
}
