package com.elrenix.mobile.vod

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.elrenix.mobile.R
import com.elrenix.mobile.testing.Activated
import com.elrenix.mobile.ui.main.MobileMainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Test helper of the VOD area: the main screen after activation, taps and waits on it. */
object VodScreens {

    /** Stores the activated state, runs [before], opens the main screen and taps the home card named [card]. */
    fun open(card: String, before: () -> Unit = {}): MobileMainActivity {
        Activated.store()
        before()
        val activity = Robolectric.buildActivity(MobileMainActivity::class.java).setup().get()
        idle()
        tap(waitFor(activity) { texts(activity).contains(card) }.let { find(activity.window.decorView) { it is TextView && it.text.toString() == card }!! })
        return activity
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)

    /** Runs the main looper until [done] holds (background work gets short real pauses). */
    fun <T> waitFor(activity: android.app.Activity?, seconds: Long = 10, done: () -> T?): T {
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds)
        while (true) {
            idle()
            activity?.window?.decorView?.let { layout(it) }
            val result = done()
            if (result != null && result != false) return result
            check(System.nanoTime() < end) { "timed out; on screen: ${activity?.let { texts(it) }}" }
            Thread.sleep(20)
        }
    }

    fun current(activity: MobileMainActivity): Fragment? {
        val host = activity.supportFragmentManager.fragments.firstOrNull { it is NavHostFragment } as NavHostFragment?
        return host?.childFragmentManager?.primaryNavigationFragment
    }

    fun layout(view: View) {
        view.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
        )
        view.layout(0, 0, 1080, 1920)
    }

    /** Taps [view] or the nearest clickable view around it. */
    fun tap(view: View) {
        var v: View? = view
        while (v != null && !v.isClickable) v = v.parent as? View
        (v ?: view).performClick()
        idle()
    }

    fun tapText(activity: MobileMainActivity, text: String) =
        tap(waitFor(activity) { find(activity.window.decorView) { it is TextView && it.isShown && it.text.toString() == text } })

    fun texts(activity: android.app.Activity): List<String> = texts(activity.window.decorView)

    fun texts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    fun find(view: View, test: (View) -> Boolean): View? {
        if (test(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), test)?.let { return it }
        return null
    }
}

/** The titles the video club grid holds (all pages loaded so far, not only the visible rows). */
fun com.elrenix.mobile.ui.vod.MobileVodBrowseFragment.titles(): List<String> =
    vodCardAdapter.currentList.map { (it as com.elrenix.mobile.data.models.VodItem).name }

/** Scrolls [list] to the row showing [text] and taps it. */
fun RecyclerView.tapRow(text: String, long: Boolean = false) {
    val end = System.nanoTime() + 5_000_000_000L
    while (System.nanoTime() < end) {
        for (position in 0 until (adapter?.itemCount ?: 0)) {
            scrollToPosition(position)
            VodScreens.layout(rootView)
            val row = findViewHolderForAdapterPosition(position)?.itemView ?: continue
            if (VodScreens.texts(row).contains(text)) {
                if (long) row.performLongClick() else VodScreens.tap(row)
                return
            }
        }
        VodScreens.idle()
        Thread.sleep(20)
    }
    error("no row '$text' in ${VodScreens.texts(this)}")
}

/** The text of the chip drawn as selected (in the primary text colour). */
fun RecyclerView.selectedChip(): String? {
    VodScreens.layout(rootView)
    val selected = context.getColor(R.color.text_primary)
    return (0 until childCount).map { getChildAt(it) as TextView }.singleOrNull { it.currentTextColor == selected }?.text?.toString()
}
