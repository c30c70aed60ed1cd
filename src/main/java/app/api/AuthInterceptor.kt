package app.api

import okhttp3.Interceptor
import okhttp3.Response
import java.net.URLEncoder
import java.security.MessageDigest

/**
 * The portal client's session interceptor. It adds the set-top-box headers for [portal] and,
 * when the request carries no Authorization, `Bearer <token>` from the session. A 200 reply that
 * is not JSON, or is `{"js": false}` for a request that names no single item (see
 * [ApiClient.idParams]; for one item js:false only means "nothing there"), is a dead session and
 * goes to [ApiClient.handleDeadSession]. Handshake, login and probe requests (X-Probe-Bypass)
 * pass through unchecked.
 */
class AuthInterceptor(private val portal: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val action = original.url.queryParameter("action")
        val builder = original.newBuilder()
        stbHeaders()?.apply(builder)
        val exempt = action == "handshake" || action == "do_auth"
        if (original.header("Authorization") == null && !exempt) {
            ApiClient.sessionToken()?.takeIf { it.isNotEmpty() }?.let { builder.header("Authorization", "Bearer $it") }
        }
        val request = builder.build()
        val response = chain.proceed(request)
        if (exempt || request.header("X-Probe-Bypass") != null || !response.isSuccessful) return response
        val body = try {
            response.peekBody(8192L).string()
        } catch (e: Exception) {
            return response
        }
        return when (ResponseBodyClassifier.classify(body)) {
            ResponseBodyClassifier.Kind.NON_JSON ->
                ApiClient.handleDeadSession(chain, request, response, "dead_session_non_json", isRetry = false)
            ResponseBodyClassifier.Kind.JS_FALSE ->
                if (request.url.queryParameterNames.any { it in ApiClient.idParams }) response
                else ApiClient.handleDeadSession(chain, request, response, "dead_session_js_false", isRetry = false)
            else -> response
        }
    }

    private fun stbHeaders(): HeadersInterceptor? {
        val mac = try {
            ApiClient.getMacAddress()
        } catch (e: IllegalStateException) {
            return null
        }
        val md5 = MessageDigest.getInstance("MD5").digest(mac.toByteArray())
            .joinToString("") { String.format("%02x", it) }
        return HeadersInterceptor(
            portal.replace("/server", "/c/"),
            URLEncoder.encode(mac, "UTF-8"),
            URLEncoder.encode("Asia/Tehran", "UTF-8"),
            md5
        )
    }
}
