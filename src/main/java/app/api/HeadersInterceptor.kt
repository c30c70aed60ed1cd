package app.api

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Adds the set-top-box headers a Stalker portal expects: the STB user agents, the portal's
 * Referer and the cookie with the URL-encoded MAC, the language, the time zone and the MAC's MD5.
 */
class HeadersInterceptor(
    private val referer: String,
    private val encodedMac: String,
    private val encodedTimezone: String,
    private val macMd5: String
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(apply(chain.request().newBuilder()).build())

    fun apply(builder: Request.Builder): Request.Builder = builder
        .header("User-Agent", USER_AGENT)
        .header("X-User-Agent", X_USER_AGENT)
        .header("Referer", referer)
        .header("Accept", "*/*")
        .header("Cookie", "mac=$encodedMac; stb_lang=en; timezone=$encodedTimezone; adid=$macMd5")

    companion object {
        const val USER_AGENT =
            "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 2 rev: 250 Safari/533.3"
        const val X_USER_AGENT = "Model: MAG250; Link: WiFi"
    }
}
