package app.session

import android.content.Context
import app.api.BillingApiClient

/**
 * The account's VOD availability, kept in the plain prefs `service_availability`: the services
 * billing lists for the account ([saveAvailableServices]) and the last VOD reachability probe
 * ([setState]), which counts only for the MAC it was recorded under. VOD is refused only when
 * both say so: billing does not list it and the probe found the catalog empty.
 */
class GeoBlockChecker(context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences("service_availability", Context.MODE_PRIVATE)

    private fun currentMac(): String? = try {
        BillingApiClient.settingsProvider?.getMacAddress()
    } catch (e: SecurityException) {
        null
    }

    /** Stores the services billing lists for this account; null clears the list. */
    fun saveAvailableServices(services: List<String>?) {
        prefs.edit().apply {
            if (services == null) remove(KEY_SERVICES) else putStringSet(KEY_SERVICES, services.toSet())
        }.apply()
    }

    /** True when billing sent a service list and VOD is not on it. */
    fun isBlockedByService(): Boolean {
        val services = prefs.getStringSet(KEY_SERVICES, null) ?: return false
        return services.none { it.equals("vod", ignoreCase = true) }
    }

    /** Records the reachability probe's verdict for the current MAC. */
    fun setState(blocked: Boolean) {
        prefs.edit()
            .putBoolean(KEY_BLOCKED, blocked)
            .putString(KEY_BLOCKED_MAC, currentMac())
            .putLong(KEY_BLOCKED_TS, System.currentTimeMillis())
            .apply()
    }

    /** A probe verdict exists for the current MAC. */
    val isReady: Boolean
        get() = prefs.contains(KEY_BLOCKED) && prefs.getString(KEY_BLOCKED_MAC, null) == currentMac()

    /** The last probe for the current MAC found the VOD catalog empty. */
    fun isVodBlocked(): Boolean = isReady && prefs.getBoolean(KEY_BLOCKED, false)

    fun isBlockedByRegion(): Boolean = isVodBlocked()

    /** Both checks refuse VOD. */
    val isBlocked: Boolean get() = isBlockedByService() && isBlockedByRegion()

    fun isCountryBlocked(): Boolean = isBlockedByService()

    fun isIspBlocked(): Boolean = isBlockedByRegion()

    /** A probe can only change the outcome when billing does not list VOD. */
    fun shouldProbe(): Boolean = isBlockedByService()

    companion object {
        const val KEY_SERVICES = "available_services"
        const val KEY_BLOCKED = "vod_geo_blocked"
        const val KEY_BLOCKED_MAC = "vod_geo_blocked_mac"
        const val KEY_BLOCKED_TS = "vod_geo_blocked_ts"
    }
}
