package app.activation

import app.api.BillingApiClient
import app.session.ActivationRequestFactory

/**
 * Re-calls the activation API to refresh the download URL.
 * Returns the activation response.
 */
suspend fun refreshDownloadUrlCoroutine(viewModel: ForceUpdateHelper, activationCode: String): ActivationResponse? {

    // Regenerate request
    val freshRequest = ActivationRequestFactory.create(
        context = viewModel.activity,
        activationCode = activationCode,
        takeover = false
    )

    // Each call builds a fresh request with takeover disabled, and the response may be null.
    return BillingApiClient.getInstance().getApi().activate(freshRequest)
}
