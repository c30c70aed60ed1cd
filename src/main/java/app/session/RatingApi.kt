package app.session

import android.content.Context
import app.api.BillingApiClient
import com.elrenix.mobile.data.models.RatingsRequest
import com.elrenix.mobile.data.models.RatingsResponse
import retrofit2.Response

/**
 * The ratings lookup as RatingRepository uses it: billing's ratings batch, sent with this app's
 * signature.
 */
class RatingApi(private val context: Context) {

    /** SHA-256 of the signing certificate, computed once. */
    val appSignature: String by lazy { SignatureHash.signatureHash(context) }

    suspend fun getRatingsBatch(request: RatingsRequest): Response<RatingsResponse> =
        BillingApiClient.api.getRatingsBatch(request)
}
