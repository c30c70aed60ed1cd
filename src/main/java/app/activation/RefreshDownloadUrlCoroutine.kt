package app.activation

import app.api.BillingApiClient
import app.session.ActivationRequestFactory
import com.elrenix.mobile.data.models.ActivationResponse
import retrofit2.Response

/**
 * Re-calls the activation API to refresh the download URL.
 * Returns the activation response.
 */
suspend fun refreshDownloadUrlCoroutine(viewModel: ForceUpdateHelper, activationCode: String): Response<ActivationResponse> {

    // Regenerate request
    val freshRequest = ActivationRequestFactory.create(
        viewModel.activity,
        activationCode,
        false
    )

    // Each call builds a fresh request with takeover disabled, and the response may be null.
    return BillingApiClient.getInstance().getApi().activate(freshRequest)
}
