/*
 * While the activity is at least STARTED, mirrors the update-available flow onto the settings
 * badge and the settings item's content description.
 */
package app.ui.main

import androidx.core.view.MenuItemCompat
import android.view.MenuItem
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.elrenix.mobile.ui.main.MobileMainActivity
import com.google.android.material.badge.BadgeDrawable

internal suspend fun MobileMainActivity.settingsBadgeCoroutine(
    badgeMenu: BadgeDrawable,
    settingsItem: MenuItem?,
    badgeText: CharSequence,
    badgeDescription: String,
) {
    // Collection stops when the lifecycle drops below STARTED and restarts on the next start.
    repeatOnLifecycle(Lifecycle.State.STARTED) {
        activationPreferences.updateAvailableFlow.collect { available ->
            badgeMenu.isVisible = available
            badgeMenu.setVisible(available, false)
            if (settingsItem != null) {
                // When no update is available, the description is set to null.
                MenuItemCompat.setContentDescription(
                    settingsItem,
                    if (available) "$badgeText, $badgeDescription"
                    else null
                )
            }
        }
    }
}
