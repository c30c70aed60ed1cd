/*
 * Stores activation, credential and app-update data in an encrypted SharedPreferences store that
 * is built on a background executor when the object is constructed. The warmup task creates the
 * store, moves any legacy plain-text activation values into it once, seeds the update-available
 * flow and then publishes the store. Every accessor goes through getSecurePrefs, which blocks for
 * up to 10 seconds on the latch until that task finishes and throws SecurityException if it
 * failed. saveUpdateInfo cleans server update data before writing it and pushes the result to the
 * StateFlow. refreshFromServer re-activates with the stored code and saves the update info it
 * returns.
 */
package app.session

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import app.api.BillingApiClient
import com.google.gson.Gson
import com.elrenix.mobile.data.models.AppUpdateInfo
import com.elrenix.mobile.data.models.warnIfDeviceTypeMismatch
import logging.AppLogger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Construction never blocks, because the store is built asynchronously; the first read that needs
 * it waits instead.
 */
class ActivationPreferences(private val context: Context) {

    /**
     * Set only by the warmup task, after migration and flow seeding, so a non-null value means the
     * store is fully prepared; volatile lets the fast path in getSecurePrefs see it without
     * touching the latch.
     */
    @Volatile
    private var readyPrefs: SharedPreferences? = null

    /**
     * Holds the warmup failure; it is read only after the latch has opened, so the write is
     * already visible to the reader.
     */
    @Volatile
    private var initError: Throwable? = null

    /**
     * Opens exactly once, from the finally block, so waiters are released whether the warmup
     * succeeds or throws.
     */
    val warmupLatch = CountDownLatch(1)

    /**
     * Starts false and holds that value until warmup seeds it from the stored update_available
     * flag.
     */
    private val updateAvailableState = MutableStateFlow(false)

    val updateAvailableFlow: StateFlow<Boolean> = updateAvailableState.asStateFlow()

    init {
        WarmupExecutors.executor.submit(Runnable {
            try {
                // Any exception from here on skips the assignment to readyPrefs, so readers get
                // initError instead of a half-prepared store.
                val prefs = SecurePrefsFactory.create(context, "activation_prefs_secure", false)
                // Migration runs before the store is published, so no caller can read the store
                // before the legacy values are copied in.
                migrateLegacyData(prefs)
                updateAvailableState.value = prefs.getBoolean("update_available", false)
                // Assigned last, after the flow is seeded, so the fast path only ever returns a
                // migrated store.
                readyPrefs = prefs
            } catch (e: Exception) {
                AppLogger.AppLogInstance.error(e, "ActivationPreferences: encrypted prefs warmup failed")
                initError = e
            } finally {
                // Counting down in finally guarantees the latch opens even when creation or
                // migration throws.
                warmupLatch.countDown()
            }
        })
    }

    /**
     * The data_migrated flag makes this a one-time step; once it is set, the legacy file is never
     * read again.
     */
    private fun migrateLegacyData(prefs: SharedPreferences) {
        val migrated = prefs.getBoolean("data_migrated", false)
        if (migrated) return

        val oldPrefs = context.getSharedPreferences("activation_prefs", Context.MODE_PRIVATE)
        val oldCode = oldPrefs.getString("activation_code", null)

        // The activation code is the only trigger; if it is absent, only the flag is set and any
        // other legacy keys are left as they are.
        if (oldCode != null) {
            AppLogger.AppLogInstance.info("Migrating activation data from old storage to encrypted storage")
            prefs.edit {
                putString("activation_code", oldCode)
                putString("mac_address", oldPrefs.getString("mac_address", null))
                putString("portal_url", oldPrefs.getString("portal_url", null))
                putString("full_name", oldPrefs.getString("full_name", null))
                putString("end_date", oldPrefs.getString("end_date", null))
                putBoolean("is_activated", oldPrefs.getBoolean("is_activated", false))
                putBoolean("data_migrated", true)
            }
            // The legacy file is wiped only after its values have been placed in the encrypted
            // store.
            oldPrefs.edit { clear() }
            AppLogger.AppLogInstance.info("Migration complete, old unencrypted data cleared")
        } else {
            prefs.edit { putBoolean("data_migrated", true) }
        }
    }

    /**
     * Removes activation, credential and every update key, including update_last_check, in one
     * edit.
     */
    fun clearActivation() {
        // billing_server_url and last_backup_url are intentionally kept
        getSecurePrefs().edit {
            remove("activation_code")
            remove("mac_address")
            remove("portal_url")
            remove("image_base_url")
            remove("logo_base_url")
            remove("full_name")
            remove("end_date")
            remove("is_activated")
            remove("update_available")
            remove("update_version_name")
            remove("update_version_code")
            remove("update_download_url")
            remove("update_file_size")
            remove("update_sha256")
            remove("update_release_date")
            remove("update_force")
            remove("update_min_android")
            remove("update_changelog")
            remove("update_last_check")
        }
        AppLogger.AppLogInstance.info("Activation cleared (billing URL + last backup URL preserved)")
    }

    /**
     * Unlike clearActivation, this keeps update_last_check, and it also resets the observed flow
     * to false.
     */
    fun clearUpdateInfo() {
        getSecurePrefs().edit {
            remove("update_available")
            remove("update_version_name")
            remove("update_version_code")
            remove("update_download_url")
            remove("update_file_size")
            remove("update_sha256")
            remove("update_release_date")
            remove("update_force")
            remove("update_min_android")
            remove("update_changelog")
        }
        updateAvailableState.value = false
        AppLogger.AppLogInstance.info("Update info cleared")
    }

    fun getActivationCode(): String? = getSecurePrefs().getString("activation_code", null)

    /**
     * Migrates lazily on first read: if the encrypted store lacks the key and the old
     * settings_prefs value is non-blank, the value is moved across and deleted from the old file.
     * A blank old value is neither copied nor removed, and the built-in default URL is returned.
     */
    fun getBillingServerUrl(): String{
        if (!getSecurePrefs().contains("billing_server_url")) {
            val oldPrefs = context.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE)
            val oldUrl = oldPrefs.getString("billing_server_url", null)
            if (!oldUrl.isNullOrBlank()) {
                getSecurePrefs().edit().putString("billing_server_url", oldUrl).apply()
                oldPrefs.edit().remove("billing_server_url").apply()
                AppLogger.AppLogInstance.info("Billing URL migrated from plain to encrypted storage")

            }
        }
        // The elvis operator only satisfies the nullable return type of getString; the default URL
        // is used whenever the key is missing.
        return getSecurePrefs().getString("billing_server_url", "https://billing.example")
            ?: "https://billing.example"

    }

    fun getMacAddress(): String? = getSecurePrefs().getString("mac_address", null)

    fun getPortalUrl(): String? = getSecurePrefs().getString("portal_url", null)

    /**
     * Callers on the main thread may block here for up to 10 seconds on the first access.
     */
    fun getSecurePrefs(): SharedPreferences {
        readyPrefs?.let { return it }
        // await returns false only on timeout; if warmup finished in time, it returns true without
        // delay.
        if (!warmupLatch.await(10, TimeUnit.SECONDS)) {
            throw SecurityException("ActivationPreferences: encrypted prefs warmup timed out after 10s")
        }
        initError?.let {
            throw SecurityException("Unable to create secure storage for activation data", it)
        }
        // This is reached only if the latch opened with neither prefs nor error set.
        return readyPrefs
            ?: throw SecurityException("ActivationPreferences: encrypted prefs warmup completed without prefs")
    }

    /** The encrypted store under the names the callers read; each waits for the warmup. */
    val securePrefs: SharedPreferences
        @JvmName("securePrefs") get() = getSecurePrefs()

    val sharedPreferences: SharedPreferences get() = getSecurePrefs()

    val preferences: SharedPreferences get() = getSecurePrefs()

    /** The warmup's failure, or null while it is running or after it succeeded. */
    val warmupError: Throwable? get() = initError

    /** Property forms of the stored values, for the Kotlin callers that read them so. */
    val macAddress: String?
        @JvmName("macAddress") get() = getMacAddress()

    val portalUrl: String?
        @JvmName("portalUrl") get() = getPortalUrl()

    val activationCode: String?
        @JvmName("activationCode") get() = getActivationCode()

    val billingServerUrl: String
        @JvmName("billingServerUrl") get() = getBillingServerUrl()

    /** These preferences as the update state the settings screen observes. */
    val updateState: ActivationPreferences get() = this

    /** Clears the stored activation; the name the recovery and login screens call. */
    fun clear() = clearActivation()

    /**
     * The credential a portal token refresh needs. The refresh is a new handshake with the
     * stored MAC, so that MAC is it; null before activation.
     */
    fun getRefreshToken(): String? = getMacAddress()

    /**
     * Returns null only when update_available was never written; a stored false still yields an
     * object.
     */
    fun getUpdateInfo(): AppUpdateInfo? {
        if (!getSecurePrefs().contains("update_available")) return null
        val changelogJson =
            getSecurePrefs().getString("update_changelog", null)
        val changelogList: List<String>? = changelogJson?.let {
            try {
                // A malformed or non-array changelog is logged and becomes null, and the rest of
                // the info is still returned.
                Gson().fromJson(it, Array<String>::class.java)?.toList()
            } catch (e: Exception) {
                AppLogger.AppLogInstance.warn(e, "Failed to parse changelog JSON")
                null
            }
        }
        // saveUpdateInfo writes 0 for a null version code or file size, so takeIf turns 0 back
        // into null; minAndroidVersion falls back to 21 only when the key is missing.
        return AppUpdateInfo(
            updateAvailable = getSecurePrefs().getBoolean("update_available", false),
            latestVersionName = getSecurePrefs().getString("update_version_name", null),
            latestVersionCode = getSecurePrefs().getInt("update_version_code", 0).takeIf { it > 0 },
            downloadUrl = getSecurePrefs().getString("update_download_url", null),
            fileSize = getSecurePrefs().getLong("update_file_size", 0).takeIf { it > 0 },
            sha256 = getSecurePrefs().getString("update_sha256", null),
            releaseDate = getSecurePrefs().getString("update_release_date", null),
            forceUpdate = getSecurePrefs().getBoolean("update_force", false),
            minAndroidVersion = getSecurePrefs().getInt("update_min_android", 21),
            changelog = changelogList
        )
    }

    /**
     * Both conditions are required, so a true flag with a missing or empty code still counts as
     * not activated.
     */
    fun isActivated(): Boolean {
        return getSecurePrefs().getBoolean("is_activated", false) && !getActivationCode().isNullOrEmpty()
    }

    /**
     * Throws IllegalStateException before any network call when there is no code, and
     * RuntimeException on any unsuccessful reply.
     */
    suspend fun refreshFromServer(): AppUpdateInfo? {
        val code = getActivationCode() ?: throw IllegalStateException("No activation code stored")
        if (code.isEmpty()) throw IllegalStateException("Stored activation code is empty")

        // Only request building and the API call run on the IO dispatcher; the preference writes
        // that follow run on the caller's context.
        val response = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            val request = ActivationRequestFactory.create(context, code, false)
            BillingApiClient.api.activate(request)
        }

        // Both a successful HTTP status and success == true in the body are required; an HTTP 200
        // with success false falls through to the RuntimeException.
        if (response.isSuccessful && response.body()?.success == true) {
            response.body()?.data?.warnIfDeviceTypeMismatch()
            // Persist the session token re-issued by the server, if any
            response.body()?.data?.sessionToken?.takeIf { it.isNotBlank() }
                ?.let { newToken ->
                    runCatching { SessionTokenStore.of(context).setSessionToken(newToken) }
                        .onFailure {
                            // A failure to store the token is only logged, so the refresh still
                            // saves and returns the update info.
                            AppLogger.AppLogInstance.warn(
                                "refreshFromServer: could not persist re-issued session token"
                            )
                        }
                }
            val appUpdate = response.body()?.data?.appUpdate
            // A reply without appUpdate is null here, which makes saveUpdateInfo clear all stored
            // update info.
            saveUpdateInfo(appUpdate)
            return appUpdate
        }
        throw RuntimeException("Billing activate returned ${response.code()}")
    }

    /**
     * Sets is_activated to true alongside the code, which is what isActivated checks.
     */
    fun saveActivation(
        activationCode: String,
        macAddress: String,
        portalUrl: String,
        imageBaseUrl: String?,
        logoBaseUrl: String?,
        fullName: String?,
        endDate: String?
    ) {
        // commit() (not apply()) so the activation state is written synchronously
        getSecurePrefs().edit(commit = true) {
            putString("activation_code", activationCode)
            putString("mac_address", macAddress)
            putString("portal_url", portalUrl)
            putString("image_base_url", imageBaseUrl)
            putString("logo_base_url", logoBaseUrl)
            putString("full_name", fullName)
            putString("end_date", endDate)
            putBoolean("is_activated", true)
        }
        // Only the first 8 characters of the MAC and the first 30 of the portal URL reach the log.
        AppLogger.AppLogInstance.info(
            "Activation saved securely: MAC=${macAddress.take(8)}..., Portal=${portalUrl.take(30)}..."
        )
    }

    /**
     * Passing null clears the stored update info and resets the flow to false.
     */
    fun saveUpdateInfo(info: AppUpdateInfo?) {
        if (info == null) {
            clearUpdateInfo()
            return
        }
        // The version gate applies only when the server says an update is available; otherwise &&
        // short-circuits and nothing is logged. Example: latestVersionCode null or 0 gives false,
        // 132 gives false, 133 gives true.
        val safeUpdateAvailable = info.updateAvailable && (info.latestVersionCode ?: 0).let {
            if (it <= 0) {
                android.util.Log.w(
                    "UpdateInstall",
                    "saveUpdateInfo sanitized: server said updateAvailable=true but latestVersionCode is null/0; storing as false"
                )
                return@let false
            }
            if (132 < it) true else {
                android.util.Log.w(
                    "UpdateInstall",
                    "saveUpdateInfo sanitized: server said updateAvailable=true but current(132) >= latest($it); storing as false"
                )
                false
            }
        }
        // A forced update is stored only when the cleaned availability is true.
        val safeForceUpdate = info.forceUpdate && safeUpdateAvailable
        getSecurePrefs().edit {
            putBoolean("update_available", safeUpdateAvailable)
            putString("update_version_name", info.latestVersionName)
            // A null version code is stored as 0, and getUpdateInfo reads it back as null.
            putInt("update_version_code", info.latestVersionCode ?: 0)
            putString("update_download_url", info.downloadUrl)
            putLong("update_file_size", info.fileSize ?: 0)
            putString("update_sha256", info.sha256)
            putString("update_release_date", info.releaseDate)
            putBoolean("update_force", safeForceUpdate)
            putInt("update_min_android", info.minAndroidVersion)
            putString(
                "update_changelog",
                info.changelog?.let { Gson().toJson(it) }
            )
            // This timestamp is written only here and removed only by clearActivation.
            putLong("update_last_check", System.currentTimeMillis())
        }
        // The flow receives the cleaned value, not the raw server flag, so observers match what is
        // stored.
        updateAvailableState.value = safeUpdateAvailable
        AppLogger.AppLogInstance.info(
            "Update info saved: available=$safeUpdateAvailable, version=${info.latestVersionName}"
        )
    }

    /**
     * Trailing slashes are stripped, so "a/b//" is stored as "a/b"; a null or blank URL deletes
     * the key. The key survives clearActivation.
     */
    fun saveLastBackupUrl(url: String?) {
        if (!url.isNullOrBlank()) {
            getSecurePrefs().edit { putString("last_backup_url", url.trimEnd('/')) }
            AppLogger.AppLogInstance.info("Last Backup URL updated (encrypted)")
        } else {
            getSecurePrefs().edit { remove("last_backup_url") }
            AppLogger.AppLogInstance.info("Last Backup URL cleared")
        }
    }

    /**
     * Updates the credential fields only and leaves activation_code and is_activated untouched; it
     * writes with apply, unlike saveActivation's commit.
     */
    fun saveCredentials(
        macAddress: String,
        portalUrl: String,
        imageBaseUrl: String?,
        logoBaseUrl: String?,
        fullName: String?,
        endDate: String?
    ) {
        getSecurePrefs().edit {
            putString("mac_address", macAddress)
            putString("portal_url", portalUrl)
            putString("image_base_url", imageBaseUrl)
            putString("logo_base_url", logoBaseUrl)
            putString("full_name", fullName)
            putString("end_date", endDate)
        }
        AppLogger.AppLogInstance.info("Credentials updated securely")
    }
}
