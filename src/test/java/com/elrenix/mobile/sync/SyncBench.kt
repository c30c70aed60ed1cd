package com.elrenix.mobile.sync

import android.os.Looper
import app.session.UserDataSyncManager
import com.elrenix.mobile.ShowBoxApplication
import com.elrenix.mobile.testing.Activated
import com.elrenix.mobile.testing.StandIns
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The sync tests' view of the billing stand-in's user data, and a wait that keeps the main looper going. */
internal object SyncBench {
    fun post(path: String, body: String): JsonObject {
        val c = URL(StandIns.billing.trimEnd('/') + "/api/v1/user_data/" + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(body.toByteArray()) }
        val stream = if (c.responseCode < 400) c.inputStream else c.errorStream
        return JsonParser.parseString(stream.bufferedReader().readText()).asJsonObject
    }

    /** The user data the stand-in holds for the activated code. */
    fun serverData(): JsonObject =
        post("fetch.php", """{"activation_code":"${Activated.CODE}"}""").getAsJsonObject("data")

    /** Writes changes to the stand-in directly, as another device of the same code would. */
    fun pushDirect(changes: String) =
        check(post("push.php", """{"activation_code":"${Activated.CODE}","changes":[$changes]}""")["success"].asBoolean)

    fun hasEntry(kind: String, key: String, value: String) =
        serverData().getAsJsonArray(kind).any { it.asJsonObject[key]?.takeIf { v -> !v.isJsonNull }?.asString == value }

    /** Waits up to [ms] in steps of 50 ms, moving the app's clock along (it is Robolectric's). */
    fun waitFor(ms: Long = 5000, what: () -> Boolean): Boolean {
        repeat((ms / 50).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (what()) return true
            Thread.sleep(50)
        }
        return what()
    }

    /**
     * The activated state with an empty sync queue. The sync manager and the billing client's
     * preferences are one per process, set by the first test's application: bind them to this one.
     */
    fun activated(): ShowBoxApplication {
        val app = Activated.store()
        UserDataSyncManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        app.userDataSyncManager = UserDataSyncManager.getInstance(app)
        app.userDataSyncManager.queue.clear()
        return app
    }
}
