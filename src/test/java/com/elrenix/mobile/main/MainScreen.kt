package com.elrenix.mobile.main

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrenix.mobile.R
import com.elrenix.mobile.testing.Activated
import com.elrenix.mobile.ui.main.MobileMainActivity
import com.elrenix.mobile.ui.settings.MobileSettingsFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

/** The main screen as a user drives it in these tests: opened from the activated state, tapped, waited on. */
class MainScreen private constructor(val activity: MobileMainActivity) {

    companion object {
        /** Stores the activated state, then opens the screen the app opens after activation. */
        fun open(before: () -> Unit = {}): MainScreen {
            Activated.store()
            before()
            return MainScreen(Robolectric.buildActivity(MobileMainActivity::class.java).setup().get()).also { it.idle() }
        }
    }

    val currentDestination: Int? get() = activity.navController.currentDestination?.id

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds (background work included), or fails after [seconds]. */
    fun waitFor(what: String, seconds: Long = 10, done: () -> Boolean) {
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds)
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            if (done()) return
            check(System.nanoTime() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** Taps an item of the bottom bar or rail, whichever shows. */
    fun tapNavItem(itemId: Int) {
        activity.bottomNav.findViewById<View>(itemId).performClick()
        idle()
    }

    fun <T : View> view(id: Int): T = activity.findViewById(id)

    fun text(id: Int): String = view<TextView>(id).text.toString()

    /** Taps the settings row titled [title], scrolling the list to it first. */
    fun tapSettingsRow(title: String) {
        val list = view<RecyclerView>(R.id.settings_list)
        val items = (list.adapter as MobileSettingsFragment.SettingsAdapter).items
        val position = items.indexOfFirst {
            (it as? MobileSettingsFragment.SettingItem.Tap)?.title == title || (it as? MobileSettingsFragment.SettingItem.Toggle)?.title == title
        }
        check(position >= 0) { "no settings row $title in $items" }
        list.scrollToPosition(position)
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.bottom)
        idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /** The value shown on the settings row titled [title]. */
    fun settingsRowValue(title: String): String? =
        (view<RecyclerView>(R.id.settings_list).adapter as MobileSettingsFragment.SettingsAdapter).items
            .filterIsInstance<MobileSettingsFragment.SettingItem.Tap>().firstOrNull { it.title == title }?.value

    /** The dialog on top. */
    fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    /** Taps the option [label] of the open option dialog. */
    fun chooseOption(label: String) {
        val option = findText(dialog().window!!.decorView, label) ?: error("no option $label")
        option.performClick()
        idle()
    }

    fun findText(view: View, text: String): View? {
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Visible texts of the screen, in layout order. */
    fun texts(view: View = activity.window.decorView): List<String> {
        if (!view.isShown) return emptyList()
        val own = if (view is TextView && view.text.isNotBlank()) listOf(view.text.toString()) else emptyList()
        return own + if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()
    }
}
