package app.api

import app.session.ActivationPreferences
import com.elrenix.mobile.data.models.ActivationRequest
import com.elrenix.mobile.data.models.ActivationResponse
import com.elrenix.mobile.data.models.ActorFilterRequest
import com.elrenix.mobile.data.models.ActorFilterResponse
import com.elrenix.mobile.data.models.DirectorFilterRequest
import com.elrenix.mobile.data.models.DirectorFilterResponse
import com.elrenix.mobile.data.models.HeartbeatRequest
import com.elrenix.mobile.data.models.HeartbeatResponse
import com.elrenix.mobile.data.models.RatingsRequest
import com.elrenix.mobile.data.models.RatingsResponse
import com.elrenix.mobile.data.models.SessionLogoutRequest
import com.elrenix.mobile.data.models.SessionLogoutResponse
import com.elrenix.mobile.data.models.UserDataFetchRequest
import com.elrenix.mobile.data.models.UserDataFetchResponse
import com.elrenix.mobile.data.models.UserDataPushRequest
import com.elrenix.mobile.data.models.UserDataPushResponse
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import java.util.concurrent.TimeUnit

/**
 * The billing server's JSON API. Activation, heartbeat and seat release are its licence check.
 */
interface BillingApi {
    @POST("api/v1/activate.php")
    suspend fun activate(@Body request: ActivationRequest): Response<ActivationResponse>

    @POST("api/v1/heartbeat.php")
    suspend fun heartbeat(@Body request: HeartbeatRequest): Response<HeartbeatResponse>

    @POST("api/v1/session_logout.php")
    suspend fun sessionLogout(@Body request: SessionLogoutRequest): Response<SessionLogoutResponse>

    @POST("api/v1/user_data/fetch.php")
    suspend fun fetchUserData(@Body request: UserDataFetchRequest): Response<UserDataFetchResponse>

    @POST("api/v1/user_data/push.php")
    suspend fun pushUserData(@Body request: UserDataPushRequest): Response<UserDataPushResponse>

    @POST("api/v1/ratings/batch.php")
    suspend fun getRatingsBatch(@Body request: RatingsRequest): Response<RatingsResponse>

    @POST("api/v1/filter/actor.php")
    suspend fun filterByActor(@Body request: ActorFilterRequest): Response<ActorFilterResponse>

    @POST("api/v1/filter/director.php")
    suspend fun filterByDirector(@Body request: DirectorFilterRequest): Response<DirectorFilterResponse>
}

/**
 * The billing client, built against [ActivationPreferences.getBillingServerUrl] and rebuilt
 * after [reset] (a new server was chosen). The code reaches it as BillingApiClient,
 * BillingApiClient.instance and getInstance().
 */
object BillingApiClient {

    @JvmField
    var settingsProvider: ActivationPreferences? = null

    var preferences: ActivationPreferences?
        get() = settingsProvider
        set(value) {
            settingsProvider = value
        }

    @JvmField
    val instance: BillingApiClient = this

    @Volatile
    private var cachedApi: BillingApi? = null

    @Volatile
    private var cachedBaseUrl: String? = null

    @JvmStatic
    fun getInstance(): BillingApiClient = this

    @JvmStatic
    fun getSettingsProviderOrNull(): ActivationPreferences? = settingsProvider

    val api: BillingApi
        @JvmName("api")
        get() = getApi()

    @Synchronized
    fun getApi(): BillingApi {
        val prefs = settingsProvider ?: throw IllegalStateException("BillingApiClient not initialized")
        val baseUrl = prefs.getBillingServerUrl().trimEnd('/') + "/"
        cachedApi?.let { if (baseUrl == cachedBaseUrl) return it }
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(BillingApi::class.java)
            .also {
                cachedApi = it
                cachedBaseUrl = baseUrl
            }
    }

    /** Drops the built client, so the next call builds one for the stored server URL. */
    @Synchronized
    fun reset() {
        cachedApi = null
        cachedBaseUrl = null
    }
}
