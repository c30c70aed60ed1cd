/*
 * Starts a login as soon as the screen is created and sends the user to one of two screens. The
 * result arrives through a Kotlin Result from the view model. Success resets the token-expiry
 * latch before leaving. Failure clears the stored activation first, so the activation screen
 * starts from scratch.
 */
package com.elrenix.mobile.ui.auth

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.api.TokenExpiryNotifier
import logging.AppLogger
import app.session.ActivationPreferences
import app.session.WindowSizeClassProvider
import app.ui.BaseActivity
import auth.LoginViewModel
import auth.LoginViewModelFactory
import com.elrenix.mobile.R
import com.elrenix.mobile.ShowBoxApplication
import com.elrenix.mobile.ui.activation.ActivationActivity
import com.elrenix.mobile.ui.main.MobileMainActivity
import kotlinx.coroutines.launch

/**
 * Runs the login as soon as the screen is created.
 *
 * On success navigates to MobileMainActivity.
 * On failure clears the stored activation and redirects to ActivationActivity.
 */
class LoginActivity : BaseActivity() {

    /**
     * The view model is built lazily by the factory on first access, which happens inside the
     * coroutine after the application is attached.
     */
    private val viewModel: LoginViewModel by viewModels {
        LoginViewModelFactory(
            (application as ShowBoxApplication).sessionManager
        )
    }
    /**
     * Assigned in onCreate before the coroutine starts, so the failure branch can always read it.
     */
    private lateinit var activationPreferences: ActivationPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the layout is inflated, so the layout sees the current window size class.
        WindowSizeClassProvider.updateWindowSizeClass(this)
        setContentView(R.layout.activity_login)

        val app = application as ShowBoxApplication
        activationPreferences = app.activationPreferences

        // The coroutine is tied to the activity lifecycle, so it is cancelled if the screen is
        // destroyed before the login finishes.
        lifecycleScope.launch {
            AppLogger.instance.debug("Starting login process...")

            // Exactly one branch runs; a failure with a null message is shown as "Login failed".
            viewModel.loginDirect().fold(
                onSuccess = {
                    AppLogger.instance.debug("Login successful")
                    TokenExpiryNotifier.resetLatch()
                    startActivity(
                        Intent(this@LoginActivity, MobileMainActivity::class.java).apply {
                            // Clearing the task removes this screen from the back stack, so Back
                            // cannot return to it.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        }
                    )
                    finish()
                },
                onFailure = { error ->
                    val errorMessage = error.message ?: "Login failed"
                    AppLogger.instance.error("Login failed: $errorMessage")
                    activationPreferences.clearActivation()
                    Toast.makeText(this@LoginActivity, errorMessage, Toast.LENGTH_LONG).show()
                    startActivity(
                        Intent(this@LoginActivity, ActivationActivity::class.java).apply {
                            // The same flags leave the activation screen as the only one in its
                            // task.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        }
                    )
                    finish()
                }
            )
        }
    }
}
