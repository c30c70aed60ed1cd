/*
 * Tests that each user-data sync job reaches the billing server the tests run against. Every test
 * starts from SyncBench.activated(), which gives an activated app with a fresh sync manager and an
 * empty queue. Each test makes one change through the app's managers, its settings screen or a
 * direct server push. It then polls with waitFor until the server data, or the local managers,
 * show the result. All tests share one activation code, so they work on the same server record,
 * and the settings test puts back the value it changed.
 */
package com.elrenix.mobile.sync

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import app.activation.ActivationViewModel
import app.activation.UserDataSyncCoroutine
import app.api.BillingApiClient
import app.session.ChannelFavoritesManager
import app.session.FavoritesManager
import app.session.PlaybackPositionManager
import app.session.SettingsPreferences
import app.session.UserDataSyncManager
import app.session.WatchedEpisodesManager
import com.elrenix.mobile.R
import com.elrenix.mobile.data.models.VodItem
import com.elrenix.mobile.sync.SyncBench.hasEntry
import com.elrenix.mobile.sync.SyncBench.serverData
import com.elrenix.mobile.sync.SyncBench.waitFor
import com.elrenix.mobile.ui.main.MobileMainActivity
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import sync.SyncNetworkCallback

/** The user-data sync jobs, one test each, from the activated state against the billing stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class SyncJobsTest {

    @Test
    fun addedFavouriteReachesTheServer() {
        val app = SyncBench.activated()
        FavoritesManager(app).addFavorite(VodItem(id = "sync-job-fav", name = "Sync Job Movie", year = "2021"))
        // waitFor polls for up to 5000 ms by default and returns false on timeout, so assertTrue
        // fails instead of hanging.
        assertTrue(waitFor { hasEntry("vodFavorites", "vodId", "sync-job-fav") })
    }

    @Test
    fun watchedEpisodeReachesTheServer() {
        val app = SyncBench.activated()
        WatchedEpisodesManager(app).recordWatchedEpisode("sync-job-s", "Sync Series", "sync-job-s-1", 1, "sync-job-e1", 1, "Pilot", true, "", "Series", null)
        // The server entry is found by its episodeId.
        assertTrue(waitFor { hasEntry("watchedEpisodes", "episodeId", "sync-job-e1") })
    }

    @Test
    fun savedPositionReachesTheServer() {
        val app = SyncBench.activated()
        PlaybackPositionManager(app).savePosition("http://example.invalid/sync-job.ts", 42_000L, 90_000L, "Sync Job")
        // Server positions are keyed by the MD5 hex of the URL, so the test hashes the same URL to
        // find its entry.
        val hash = UserDataSyncManager.md5Hex("http://example.invalid/sync-job.ts")
        assertTrue(waitFor {
            serverData().getAsJsonArray("playbackPositions").any {
                // Both the hash and the saved 42_000 ms must match, not only the presence of the
                // URL.
                it.asJsonObject["videoUrlHash"].asString == hash && it.asJsonObject["positionMs"].asLong == 42_000L
            }
        })
    }

    @Test
    fun settingToggledOnTheSettingsScreenReachesTheServer() {
        val app = SyncBench.activated()
        val activity = Robolectric.buildActivity(MobileMainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.nav_settings).performClick()
        // Waits up to 2 s for the settings fragment's list to be attached.
        waitFor(2000) { activity.findViewById<RecyclerView>(R.id.settings_list) != null }
        val list = activity.findViewById<RecyclerView>(R.id.settings_list)
        // The current value is read first so the test works from either starting state and can
        // restore it.
        val before = SettingsPreferences(app).autoPlayNext
        // The holder of a row exists only once it is laid out, so each position is scrolled to and
        // the looper idled before the lookup. firstNotNullOf throws if no row has the title.
        val row = (0 until list.adapter!!.itemCount).firstNotNullOf { i ->
            list.scrollToPosition(i)
            shadowOf(Looper.getMainLooper()).idle()
            list.findViewHolderForAdapterPosition(i)?.itemView
                ?.takeIf { it.findViewById<TextView>(R.id.setting_title)?.text == "Auto-play Next Episode" }
        }
        row.performClick()
        try {
            // The server must hold the flipped value.
            assertTrue(waitFor { serverData().getAsJsonObject("settings")["autoPlayNext"].asBoolean == !before })
        } finally {
            // A second tap restores the shared server record even if the assertion failed; the
            // result of the restoring wait is not checked.
            row.performClick()
            waitFor { serverData().getAsJsonObject("settings")["autoPlayNext"].asBoolean == before }
        }
    }

    @Test
    fun fetchStartedAsActivationStartsItAppliesTheServerData() {
        val app = SyncBench.activated()
        val url = "http://example.invalid/sync-fetch.ts"
        // Six changes are written as another device would write them; check throws
        // IllegalStateException if the server does not report success.
        SyncBench.pushDirect(
            """{"type":"settings","action":"set","data":{"audioSyncDelayMs":275}},
               {"type":"playbackPosition","action":"set","data":{"videoUrlHash":"${UserDataSyncManager.md5Hex(url)}","videoUrl":"$url","title":"Fetched","positionMs":61000,"durationMs":120000}},
               {"type":"vodFavorite","action":"add","data":{"vodId":"sync-fetch-fav","name":"Fetched Movie","isSeries":false,"year":"2019"}},
               {"type":"channelFavorite","action":"add","data":{"channelId":"sync-fetch-ch"}},
               {"type":"watchedEpisode","action":"add","data":{"seriesId":"sync-fetch-s","seriesName":"Fetched Series","seasonId":"sync-fetch-s-1","seasonNumber":1,"episodeId":"sync-fetch-e","episodeNumber":1,"episodeName":"One","autoMarked":false,"categoryName":"Series"}},
               {"type":"watchedSeason","action":"add","data":{"seriesId":"sync-fetch-s","seasonId":"sync-fetch-s-2"}}""")
        // ActivationResultObserver starts the fetch this way once an activation succeeded.
        val vm = ActivationViewModel(app.activationPreferences, app)
        // The fetch runs in the view model's scope without being awaited, so the assertions below
        // poll or rely on the applied state.
        vm.viewModelScope.launch { UserDataSyncCoroutine(vm, null).invoke(this) }
        // The position is applied asynchronously, so the test waits until it reads 61_000 ms.
        assertTrue(waitFor { PlaybackPositionManager(app).getPosition(url) == 61_000L })
        // Checked without a wait once the position has appeared, so these values are expected to
        // be applied by then.
        assertEquals(275, SettingsPreferences(app).audioSyncDelayMs)
        assertTrue(FavoritesManager(app).favorites.any { it.vodId == "sync-fetch-fav" })
        // Channel favourites are waited for separately and read from the "favorite_channel_ids"
        // string set.
        assertTrue(waitFor { "sync-fetch-ch" in ChannelFavoritesManager(app).prefs.getStringSet("favorite_channel_ids", emptySet())!! })
        assertTrue(WatchedEpisodesManager(app).isEpisodeWatched("sync-fetch-s", "sync-fetch-e"))
        // Watched seasons are stored as seriesId + "_" + seasonId, here
        // sync-fetch-s_sync-fetch-s-2.
        assertTrue("sync-fetch-s_sync-fetch-s-2" in WatchedEpisodesManager(app).loadWatchedSeasons())
    }

    @Test
    fun offlinePushIsSentWhenTheNetworkReturns() {
        val app = SyncBench.activated()
        val prefs = app.activationPreferences
        // Saved so the finally block can put back the working server.
        val server = prefs.getBillingServerUrl()
        val queue = app.userDataSyncManager.queue
        // commit writes synchronously, so the address where the push is expected to fail is stored
        // before the client is reset.
        prefs.securePrefs.edit().putString("billing_server_url", "http://127.0.0.1:9").commit()
        BillingApiClient.reset()
        try {
            FavoritesManager(app).addFavorite(VodItem(id = "sync-offline-fav", name = "Offline Movie", year = "2020"))
            // A retry count above zero shows that the push failed and was kept for a retry.
            assertTrue("the offline push failed", waitFor { queue.prefs.getInt("retry_count", 0) > 0 })
        } finally {
            // Restored in finally, so later tests reach the server even when the wait above fails.
            prefs.securePrefs.edit().putString("billing_server_url", server).commit()
            BillingApiClient.reset()
        }
        Thread.sleep(100)
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // single() throws unless exactly one SyncNetworkCallback is registered; calling
        // onAvailable triggers the push without waiting for the back-off.
        shadowOf(cm).networkCallbacks.filterIsInstance<SyncNetworkCallback>().single().onAvailable(ShadowNetwork.newInstance(1))
        // The back-off retry would come 2 s after the failure; the network callback pushes at once.
        assertTrue(waitFor(1000) { hasEntry("vodFavorites", "vodId", "sync-offline-fav") })
    }
}
