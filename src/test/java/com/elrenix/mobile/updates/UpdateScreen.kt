package com.elrenix.mobile.updates

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.addTextChangedListener
import com.elrenix.mobile.data.models.AppUpdateInfo
import com.elrenix.mobile.testing.Activated
import com.elrenix.mobile.ui.main.MobileMainActivity
import com.google.gson.Gson
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The update tests' start: the activated state, update info stored as the billing check stores
 * its `app_update` answer, a network with internet, then the main screen the app opens.
 */
object UpdateScreen {
    fun updateJson(url: String = UpdateStandIn.url, sha: String? = UpdateStandIn.sha256, code: Int = 133, minSdk: Int = 24, force: Boolean = false) =
        """{"update_available":true,"latest_version_name":"2.23.0","latest_version_code":$code,"download_url":"$url",""" +
            """"file_size":${UpdateStandIn.body.size},${sha?.let { "\"sha256\":\"$it\"," } ?: ""}"force_update":$force,""" +
            """"min_android_version":$minSdk,"changelog":["Faster start"]}"""

    fun open(json: String = updateJson(), installsAllowed: Boolean = true): ActivityController<MobileMainActivity> {
        val app = Activated.store()
        UpdateStandIn.trust()
        app.activationPreferences.saveUpdateInfo(Gson().fromJson(json, AppUpdateInfo::class.java))
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(installsAllowed)
        val controller = Robolectric.buildActivity(MobileMainActivity::class.java).setup()
        idle()
        return controller
    }

    /** Shows the prompt for the stored update, as the settings check does after its answer, and taps "Update now". */
    fun startUpdate(act: MobileMainActivity) {
        act.showOptionalUpdate(act.activationPreferences.getUpdateInfo()!!)
        idle()
        find(act.window.decorView, "Update now")!!.performClick()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun texts(view: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (view is TextView && view.isShown && view.text.isNotEmpty()) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }

    fun find(view: View, text: String): View? {
        if (view is TextView && view.isShown && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Every text set from now on on any text view under [root], shown or not, in order. */
    fun recordTexts(root: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (root is TextView) root.addTextChangedListener(afterTextChanged = { out += it.toString() })
        if (root is ViewGroup) for (i in 0 until root.childCount) recordTexts(root.getChildAt(i), out)
        return out
    }

    /** Runs the main looper until [done] holds for the screen's texts (every text seen goes to [seen]). */
    fun waitFor(root: View, seen: MutableSet<String> = mutableSetOf(), seconds: Int = 20, done: (List<String>) -> Boolean): List<String> {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            idle()
            val now = texts(root)
            seen += now
            if (done(now) || System.currentTimeMillis() > end) return now
            Thread.sleep(20)
        }
    }
}
