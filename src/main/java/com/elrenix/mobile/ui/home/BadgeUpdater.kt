/*
 * Shows or hides the settings badge for each boolean the flow emits, clears the badge's text and
 * sets its accessibility description from a string resource.
 */
package com.elrenix.mobile.ui.home

import android.view.View
import android.widget.TextView
import com.elrenix.mobile.R
import kotlinx.coroutines.flow.FlowCollector

class BadgeUpdater(val view: View, val originalFragment: MobileHomeFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val isUpdateAvailable = value
        val badge = view.findViewById<TextView>(R.id.settings_badge)
        // If the view has no settings badge, nothing happens and the emission is ignored.
        if (badge != null) {
            badge.visibility = if (isUpdateAvailable) View.VISIBLE else View.GONE
            badge.text = ""
            val contentDescription = originalFragment.getString(R.string.update_badge_content_description)
            badge.contentDescription = contentDescription
        }
    }
}
