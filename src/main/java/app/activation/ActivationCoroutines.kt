package app.activation

import com.elrenix.mobile.ui.activation.ActivationActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/*
 * The coroutine blocks and callbacks the activation screen's Java helpers start. Each coroutine
 * takes the unused completion slot of its Java caller as its last constructor argument.
 */

/** Takeover activation of [code]: the body of [ActivationViewModel.activateWithTakeover]. */
class ActivateCoroutine(
    private val viewModel: ActivationViewModel,
    private val code: String,
    private val isFirstActivation: Boolean,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = withContext(Dispatchers.IO) {
            viewModel.launchActivation(
                activationCode = code,
                takeoverSessionId = null,
                isFirstActivation = isFirstActivation,
                isTakeover = true
            )
        }
        viewModel.state.value = result
    }
}

/** Content preload after a successful activation ([ActivationViewModel.preloadContent]). */
class PreloadContentCoroutine(
    private val viewModel: ActivationViewModel,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.preloadContent()
}

/** User-data fetch after a successful activation ([ActivationViewModel.syncUserData]). */
class UserDataSyncCoroutine(
    private val viewModel: ActivationViewModel,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.syncUserData()
}

/** End of the "signing in" step of the preload animation: goes on to "preparing your library". */
class SigningInCompleteAction(
    private val activity: ActivationActivity,
    private val speedFactor: Double,
) : () -> Unit {
    override fun invoke() {
        PreparingLibraryAction(activity, speedFactor).invoke()
    }
}

/** Closing the "session error" dialog when no session token was stored: back to where it began. */
class MissingTokenAction(
    private val activity: ActivationActivity,
    private val usedStoredActivation: Boolean,
) : () -> Unit {
    override fun invoke() {
        activity.resetActivationState()
        if (usedStoredActivation) activity.showStoredActivationOnly() else activity.showActivationInput()
    }
}

/** Closing the "session error" dialog when the session check threw: back to code entry. */
class SessionCheckFailedAction(private val activity: ActivationActivity) : () -> Unit {
    override fun invoke() {
        activity.resetActivationState()
        activity.showActivationInput()
    }
}
