package com.elrenix.mobile.testing

import app.api.ApiClient
import app.api.BillingApiClient
import app.auth.AuthRepository
import app.repository.RatingRepository
import app.session.RatingApi
import app.session.RatingCache
import app.session.UrlProvider
import app.session.SessionTokenStore
import com.elrenix.mobile.ShowBoxApplication
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment

/**
 * The activated state, stored as a successful activation stores it (the billing stand-in refuses
 * activation itself, a licence check): the code, the MAC registered on the portal stand-in and
 * its URL, the billing server, a seat token; then the portal login the app runs with them.
 */
object Activated {
    const val CODE = "DEMO-1111-2222"
    const val MAC = "00:1A:79:00:00:01"

    fun store(): ShowBoxApplication {
        val app = RuntimeEnvironment.getApplication() as ShowBoxApplication
        // Each test has its own application, while the process-wide clients keep the first one's.
        UrlProvider.preferences = app.activationPreferences
        BillingApiClient.preferences = app.activationPreferences
        RatingRepository.api = RatingApi(app)
        RatingRepository.preferences = app.activationPreferences
        RatingRepository.cache = RatingCache.open(app)
        System.setProperty("showbox.fixedHostsBaseUrl", StandIns.fixedHosts)
        app.activationPreferences.securePrefs.edit().putString("billing_server_url", StandIns.billing).commit()
        BillingApiClient.reset()
        app.activationPreferences.saveActivation(CODE, MAC, StandIns.portal, null, null, "Demo", "2099-12-31")
        SessionTokenStore.getInstance(app).setSessionToken("seat-$CODE")
        ApiClient.reset()
        ApiClient.init(app, app.sessionManager)
        check(runBlocking { AuthRepository(app.sessionManager).login() }.isSuccess) { "portal login failed" }
        return app
    }
}
