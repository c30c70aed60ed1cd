/*
 * Tests of the rules the sync jobs rely on, each starting from SyncBench.activated(). The rules
 * are: an add and a remove queued before a push cancel out; an unwatched episode is removed from
 * the server; fetched settings that are out of range are rejected or clamped, and the clamped
 * value is pushed back; and many changes still all arrive. runBlocking is used where the test
 * needs the fetch finished before it asserts.
 */
package com.elrenix.mobile.sync

import app.session.FavoritesManager
import app.session.PlaybackPositionManager
import app.session.SettingsPreferences
import app.session.UserDataSyncManager
import app.session.WatchedEpisodesManager
import com.elrenix.mobile.data.models.VodItem
import com.elrenix.mobile.sync.SyncBench.hasEntry
import com.elrenix.mobile.sync.SyncBench.serverData
import com.elrenix.mobile.sync.SyncBench.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the sync jobs rest on: queue merging, the unwatched change, server-value checks, batching. */
@RunWith(RobolectricTestRunner::class)
class SyncRulesTest {

    @Test
    fun favouriteAddedAndRemovedBeforeThePushCancelsOut() {
        val app = SyncBench.activated()
        val favourites = FavoritesManager(app)
        favourites.addFavorite(VodItem(id = "sync-rule-gone", name = "Gone", year = "2001"))
        favourites.removeFavorite("sync-rule-gone")
        // A second favourite gives the test something to wait for; once it is on the server, the
        // cancelled one is checked just once.
        favourites.addFavorite(VodItem(id = "sync-rule-kept", name = "Kept", year = "2002"))
        assertTrue(waitFor { hasEntry("vodFavorites", "vodId", "sync-rule-kept") })
        assertFalse(hasEntry("vodFavorites", "vodId", "sync-rule-gone"))
    }

    @Test
    fun unwatchedEpisodeIsRemovedOnTheServer() {
        val app = SyncBench.activated()
        WatchedEpisodesManager(app).recordWatchedEpisode("sync-rule-s", "Rule Series", "sync-rule-s-1", 1, "sync-rule-e", 1, "One", false, "", "Series", null)
        // Waits for the queue to drain as well, so the unwatch below is not merged with a
        // still-pending add.
        assertTrue(waitFor { !app.userDataSyncManager.queue.hasPending() && hasEntry("watchedEpisodes", "episodeId", "sync-rule-e") })
        // As the series screen's watched toggle tells the registered listener.
        WatchedEpisodesManager.syncListener!!.onEpisodeUnwatched("sync-rule-s", "sync-rule-e")
        assertTrue(waitFor { !hasEntry("watchedEpisodes", "episodeId", "sync-rule-e") })
    }

    @Test
    fun serverSettingsOutsideTheOptionsAreRejectedOrClampedAndTheClampSentBack() {
        val app = SyncBench.activated()
        val settings = SettingsPreferences(app)
        settings.subtitleSize = 115
        // The server must hold 115 first, so the fetch below starts from a known value.
        assertTrue(waitFor { serverData().getAsJsonObject("settings")["subtitleSize"].asInt == 115 })
        // Both values are outside the accepted options: subtitle size 20 is expected to be
        // rejected, and delay 5000 to be clamped.
        SyncBench.pushDirect("""{"type":"settings","action":"set","data":{"subtitleSize":20,"audioSyncDelayMs":5000}}""")
        // runBlocking makes the fetch finish before the assertions; its Result must be a success.
        assertTrue(runBlocking { app.userDataSyncManager.fetchAndApplyUserData() }.isSuccess)
        assertEquals(115, settings.subtitleSize)
        // 5000 ms is clamped to 1000 ms.
        assertEquals(1000, settings.audioSyncDelayMs)
        // The clamped 1000 is pushed back to the server.
        assertTrue(waitFor { serverData().getAsJsonObject("settings")["audioSyncDelayMs"].asInt == 1000 })
    }

    @Test
    fun moreThanAHundredChangesArePushedInBatches() {
        val app = SyncBench.activated()
        val positions = PlaybackPositionManager(app)
        // 150 distinct URLs, each saved once, which is more than a hundred changes.
        val hashes = (1..150).map { "http://example.invalid/sync-batch-$it.ts" }
            .onEach { positions.savePosition(it, 5_000L, 60_000L, null) }
            .map { UserDataSyncManager.md5Hex(it) }.toSet()
        assertTrue(waitFor {
            // Only entries with these hashes are counted, since the shared record may hold other
            // tests' positions.
            serverData().getAsJsonArray("playbackPositions").count { it.asJsonObject["videoUrlHash"].asString in hashes } == 150
        })
    }
}
