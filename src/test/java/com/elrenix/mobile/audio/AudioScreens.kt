package com.elrenix.mobile.audio

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.elrenix.mobile.R
import com.elrenix.mobile.testing.Activated
import com.elrenix.mobile.ui.main.MobileMainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.TimeUnit

/**
 * The way into the radio, karaoke and audio-club screens for their tests: the activated state,
 * the main screen, then a tap on the home card; and the waits for the app's background work.
 */
object AudioScreens {
    /** Stores the activated state, opens the main screen and taps the home card titled [card]. */
    fun openFromHome(card: Int): MobileMainActivity {
        Activated.store()
        val activity = Robolectric.buildActivity(MobileMainActivity::class.java).setup().get()
        idle()
        val grid = activity.findViewById<RecyclerView>(R.id.home_grid)
        layOut(activity)
        val title = activity.getString(card)
        val row = (0 until grid.childCount).map { grid.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.card_title).text == title }
        row.performClick()
        idle()
        layOut(activity)
        return activity
    }

    fun current(activity: MobileMainActivity): Fragment =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_container) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun layOut(activity: MobileMainActivity) {
        val decor = activity.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920)
    }

    /** Runs the main looper and waits, up to 10 s, for the app's background work to make [done] true. */
    fun waitFor(activity: MobileMainActivity, what: String, done: () -> Boolean) {
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10)
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            layOut(activity)
            if (done()) return
            check(System.nanoTime() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** Lets ShadowMediaPlayer prepare [url] as a stream of [durationMs]. */
    fun playable(url: String, durationMs: Int = 200_000) =
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(durationMs, 0))

    /** The URL [player] was given, as ShadowMediaPlayer keeps it. */
    fun source(player: android.media.MediaPlayer?): String? =
        player?.let { shadowOf(it).dataSource }?.let { ds ->
            DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }.get(ds) as String?
        }

    fun texts(view: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && !v.text.isNullOrBlank()) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return out
    }

    fun rows(list: RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }
}
