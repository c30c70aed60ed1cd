package com.elrenix.mobile.livetv

import app.api.ApiClient
import app.auth.ChannelRepository
import com.elrenix.mobile.testing.Activated
import com.elrenix.mobile.testing.StandIns
import com.sun.net.httpserver.HttpServer
import org.robolectric.RuntimeEnvironment
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL

/**
 * Test support: a pass-through to the portal stand-in whose answers a test can change per action
 * (a lineup that lost a channel, a failing call), as a real portal's answers change.
 */
internal class PortalProxy : AutoCloseable {
    /** Action -> the status and body to answer instead of the stand-in's ([edit] gets its body). */
    @Volatile var edit: (action: String, body: String) -> Pair<Int, String>? = { _, _ -> null }

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val request = ex.requestBody.readBytes()
            val conn = URL(StandIns.portal + ex.requestURI).openConnection() as HttpURLConnection
            conn.requestMethod = ex.requestMethod
            for ((k, v) in ex.requestHeaders) if (k != null && k !in setOf("Host", "Accept-encoding")) conn.setRequestProperty(k, v.joinToString(","))
            if (request.isNotEmpty()) { conn.doOutput = true; conn.outputStream.use { it.write(request) } }
            val status = conn.responseCode
            val body = ((if (status < 400) conn.inputStream else conn.errorStream)?.readBytes() ?: ByteArray(0))
            val action = Regex("action=([a-z_]+)").find(String(request) + ex.requestURI)?.groupValues?.get(1).orEmpty()
            val (code, out) = edit(action, String(body))?.let { it.first to it.second.toByteArray() } ?: (status to body)
            ex.responseHeaders.add("Content-Type", conn.contentType ?: "application/json")
            ex.sendResponseHeaders(code, if (out.isEmpty()) -1 else out.size.toLong())
            ex.responseBody.use { it.write(out) }
        }
        executor = java.util.concurrent.Executors.newCachedThreadPool()
        start()
    }

    /** Points the stored activation at this proxy, as an activation with this portal stores it, and the app's client at it. */
    fun storeAsPortal() {
        val app = RuntimeEnvironment.getApplication() as com.elrenix.mobile.ShowBoxApplication
        app.activationPreferences.saveActivation(Activated.CODE, Activated.MAC,
            "http://127.0.0.1:${server.address.port}", null, null, "Demo", "2099-12-31")
        ApiClient.reset()
        ApiClient.init(app, app.sessionManager)
    }

    /** Stops the proxy; the app's client and the channel cache forget what came through it. */
    override fun close() {
        server.stop(0)
        ApiClient.reset()
        ChannelRepository.ChannelCache.clearCache()
    }
}
