package auth

import androidx.lifecycle.ViewModel

import app.auth.AuthRepository
import logging.AppLogger

class LoginViewModel(
    @JvmField val loginRepository: AuthRepository
) : ViewModel() {

    /**
     * Any Exception from the repository, except cancellation, is logged and returned as a failure instead of thrown.
     */
    suspend fun loginDirect(): kotlin.Result<Boolean> {
        return try {
            AppLogger.instance.info("LoginViewModel: Starting direct login...")
            loginRepository.login()
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLogger.instance.error(e, "LoginViewModel: Login exception")
            kotlin.Result.failure(e)
        }
    }
}
