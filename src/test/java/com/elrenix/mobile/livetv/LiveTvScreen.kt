package com.elrenix.mobile.livetv

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.elrenix.mobile.R
import com.elrenix.mobile.data.models.Channel
import com.elrenix.mobile.testing.Activated
import com.elrenix.mobile.ui.livetv.MobileLiveTvFragment
import com.elrenix.mobile.ui.main.MobileMainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Test support: the Live TV screen reached as a user reaches it (activated state, home card). */
internal class LiveTvScreen private constructor(val activity: MobileMainActivity) {

    val fragment: MobileLiveTvFragment
        get() = activity.supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().first()
            .childFragmentManager.primaryNavigationFragment as MobileLiveTvFragment

    /** The names of the channels the list shows, in order. */
    @Suppress("UNCHECKED_CAST")
    val shownNames: List<String> get() = (fragment.channelAdapter.currentList as List<Channel>).map { it.name }

    fun layout() {
        val decor = activity.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920)
    }

    /** Runs the main looper (and real background work) until [ok] holds; fails after 10 s. */
    fun waitFor(what: String, ok: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            if (ok()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** The visible view in [root] whose text is [text], laid out first. */
    fun viewWithText(root: View, text: String): View {
        layout()
        return find(root) { it is TextView && it.text.toString() == text }
            ?: throw AssertionError("no visible \"$text\"")
    }

    /** Taps the channel row named [name] (the row itself, as a user taps it). */
    fun tapChannel(name: String) {
        val list = fragment.channelList!!
        var row = viewWithText(list, name)
        while (row.parent !== list) row = row.parent as View
        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The genre chip titled [title], once shown: the genres load apart from the channels. */
    fun genreChip(title: String): View {
        waitFor("the genre $title") { layout(); find(fragment.genreChips!!) { it is TextView && it.text.toString() == title } != null }
        return viewWithText(fragment.genreChips!!, title)
    }

    /** Taps the genre chip titled [title]. */
    fun tapGenre(title: String) {
        genreChip(title).let { chip ->
            var v = chip
            while (!v.isClickable && v.parent is View) v = v.parent as View
            v.performClick()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens the search bar and types [query]. */
    fun search(query: String) {
        fragment.searchButton!!.performClick()
        fragment.searchEditText!!.setText(query)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun find(v: View, test: (View) -> Boolean): View? {
        if (v.visibility != View.VISIBLE) return null
        if (test(v)) return v
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), test)?.let { return it }
        return null
    }

    companion object {
        val ALL = listOf("Harbor News", "Metro 24", "World Report", "Cinema One", "Classic Reels",
            "Night Screen", "Tiny Tales", "Cartoon Bay", "Beat Box", "Calm Waves")

        /** Stores the activated state, starts the main screen and taps the home screen's Live TV card. */
        fun open(waitForList: Boolean = true, beforeStart: () -> Unit = {}): LiveTvScreen {
            Activated.store()
            beforeStart()
            val screen = LiveTvScreen(Robolectric.buildActivity(MobileMainActivity::class.java).setup().get())
            shadowOf(Looper.getMainLooper()).idle()
            screen.layout()
            screen.activity.findViewById<RecyclerView>(R.id.home_grid).getChildAt(0).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            if (waitForList) screen.waitFor("the channel list") { screen.shownNames.isNotEmpty() }
            return screen
        }
    }
}
