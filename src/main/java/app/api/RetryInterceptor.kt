package app.api

import logging.AppLogger
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Retries a portal request that failed in transit or came back with one of
 * [ApiClient.retryableStatusCodes], at most [maxRetries] more times with a growing pause.
 */
class RetryInterceptor(private val maxRetries: Int = 2, private val backoffMs: Long = 400L) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var attempt = 0
        while (true) {
            val response: Response
            try {
                response = chain.proceed(request)
            } catch (e: IOException) {
                if (attempt >= maxRetries || chain.call().isCanceled()) throw e
                attempt++
                AppLogger.w("RetryInterceptor: retry $attempt after ${e.javaClass.simpleName} action=${request.url.queryParameter("action")}")
                pause(attempt)
                continue
            }
            if (response.code !in ApiClient.retryableStatusCodes || attempt >= maxRetries || chain.call().isCanceled()) {
                return response
            }
            response.close()
            attempt++
            AppLogger.w("RetryInterceptor: retry $attempt after HTTP ${response.code} action=${request.url.queryParameter("action")}")
            pause(attempt)
        }
    }

    private fun pause(attempt: Int) {
        try {
            Thread.sleep(backoffMs * attempt)
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
            throw IOException("Retry interrupted", e)
        }
    }
}
