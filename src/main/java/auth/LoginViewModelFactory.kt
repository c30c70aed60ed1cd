/*
 * Answers a ViewModelProvider request with a LoginViewModel backed by a new AuthRepository over
 * the shared SessionManager, and refuses any other class with an exception.
 */
package auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.auth.AuthRepository
import app.session.SessionManager

/** Builds [LoginViewModel] with a portal login repository on [sessionManager]. */
class LoginViewModelFactory(private val sessionManager: SessionManager) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype such as ViewModel itself, which
        // then gets a LoginViewModel.
        if (modelClass.isAssignableFrom(LoginViewModel::class.java)) {
            return LoginViewModel(AuthRepository(sessionManager)) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
