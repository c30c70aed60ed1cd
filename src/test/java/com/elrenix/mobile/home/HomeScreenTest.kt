/*
 * Robolectric tests of the home screen in a portrait configuration, each opened through
 * MainScreen.open with the main looper paused, so every step is run forward with idle() or
 * waitFor. One test walks the cards in adapter order: it checks each title, taps the card, checks
 * the destination and goes back. Another cycles the bottom-bar tabs. A third saves update info
 * into the activation preferences and watches the settings badges. The last stores geo-block state
 * before start and expects a refused card to stay on home and show a toast.
 */
package com.elrenix.mobile.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.session.GeoBlockChecker
import com.elrenix.mobile.R
import com.elrenix.mobile.ShowBoxApplication
import com.elrenix.mobile.data.models.AppUpdateInfo
import com.elrenix.mobile.main.MainScreen
import com.elrenix.mobile.ui.settings.MobileSettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowToast

/** The home screen in portrait (cards as a grid), its settings button, the bottom bar and the update badge. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class HomeScreenTest {

    /**
     * The grid may not have a bound holder for this position yet, so this polls until
     * findViewHolderForAdapterPosition returns one, then reads that holder's item view.
     */
    private fun card(screen: MainScreen, position: Int): View {
        screen.waitFor("card $position") { screen.view<RecyclerView>(R.id.home_grid).findViewHolderForAdapterPosition(position) != null }
        return screen.view<RecyclerView>(R.id.home_grid).findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun eachCardOpensItsScreen() {
        val screen = MainScreen.open()
        // The expected cards in adapter order, each title paired with the destination its tap must
        // reach. The size check against the adapter's itemCount makes an extra or missing card
        // fail.
        val cards = listOf(
            "Live TV" to R.id.nav_live_tv, "Video Club" to R.id.nav_video_club, "My Lists" to R.id.nav_my_lists,
            "Karaoke" to R.id.nav_karaoke, "Audio Club" to R.id.nav_audio_club, "Radio" to R.id.nav_radio,
        )
        assertEquals(cards.size, screen.view<RecyclerView>(R.id.home_grid).adapter!!.itemCount)
        for ((position, card) in cards.withIndex()) {
            val view = card(screen, position)
            assertEquals(card.first, view.findViewById<TextView>(R.id.card_title).text.toString())
            view.performClick()
            screen.idle()
            // The card title is the assertion message, so a failure names the card that reached
            // the wrong destination.
            assertEquals(card.first, card.second, screen.currentDestination)
            // Back must return to nav_home before the next card is looked up, because card() reads
            // the home grid.
            screen.activity.performBack()
            screen.idle()
            assertEquals(R.id.nav_home, screen.currentDestination)
        }
        // Settings is a separate button rather than a grid card, so it is checked after the loop.
        assertEquals("Settings", screen.text(R.id.home_settings_label))
        screen.view<View>(R.id.home_settings_button).performClick()
        screen.idle()
        assertEquals(R.id.nav_settings, screen.currentDestination)
    }

    @Test
    fun bottomBarOpensEachTabAndHomeAgain() {
        val screen = MainScreen.open()
        for (tab in listOf(R.id.nav_live_tv, R.id.nav_video_club, R.id.nav_my_lists, R.id.nav_settings, R.id.nav_home)) {
            screen.tapNavItem(tab)
            assertEquals(tab, screen.currentDestination)
            assertTrue(screen.activity.bottomNav.menu.findItem(tab).isChecked)
        }
        // Each tab replaced the last one: back from home leaves nothing to go back to.
        assertFalse(screen.activity.navController.popBackStack())
    }

    @Test
    fun storedNewerUpdateShowsTheSettingsBadges() {
        val screen = MainScreen.open()
        val badge = screen.view<View>(R.id.settings_badge)
        assertEquals(View.GONE, badge.visibility)
        // The badge reacts to update info saved while the screen is already open. The idle() after
        // each save lets that change reach the views.
        val prefs = (RuntimeEnvironment.getApplication() as ShowBoxApplication).activationPreferences

        // Version code 132 counts as not newer than the installed build. So both the home badge
        // and the bottom-bar badge stay hidden, even though updateAvailable is true.
        prefs.saveUpdateInfo(AppUpdateInfo(updateAvailable = true, latestVersionName = "2.22.1", latestVersionCode = 132))
        screen.idle()
        assertEquals("not newer than the installed 132", View.GONE, badge.visibility)
        assertFalse(screen.activity.bottomNav.getBadge(R.id.nav_settings)!!.isVisible)

        // Code 140 is above 132, so the home badge, the bottom-bar badge and the software_update
        // row in settings all show it.
        prefs.saveUpdateInfo(AppUpdateInfo(updateAvailable = true, latestVersionName = "2.23.0", latestVersionCode = 140))
        screen.idle()
        assertEquals(View.VISIBLE, badge.visibility)
        assertTrue(screen.activity.bottomNav.getBadge(R.id.nav_settings)!!.isVisible)
        screen.tapNavItem(R.id.nav_settings)
        // single() fails if the software_update Tap row is missing or appears twice.
        val updateRow = (screen.view<RecyclerView>(R.id.settings_list).adapter as MobileSettingsFragment.SettingsAdapter).items
            .filterIsInstance<MobileSettingsFragment.SettingItem.Tap>().single { it.id == "software_update" }
        assertTrue(updateRow.showBadge)
    }

    @Test
    fun refusedVideoClubCardOnlyExplains() {
        // The lambda runs before the activity starts, so the saved geo-block state (available
        // services limited to itv, state set to true) is in place when the grid is built.
        val screen = MainScreen.open {
            GeoBlockChecker(RuntimeEnvironment.getApplication()).apply {
                saveAvailableServices(listOf("itv"))
                setState(true)
            }
        }
        // Position 1 is Video Club, per the order checked in eachCardOpensItsScreen.
        val videoClub = card(screen, 1)
        assertEquals("Not available", videoClub.findViewById<TextView>(R.id.card_subtitle).text.toString())
        videoClub.performClick()
        screen.idle()
        // The refused card must not navigate: the destination stays nav_home and a toast explains
        // instead.
        assertEquals(R.id.nav_home, screen.currentDestination)
        assertEquals("The video club is not available in your region.", ShadowToast.getTextOfLatestToast())
    }
}
