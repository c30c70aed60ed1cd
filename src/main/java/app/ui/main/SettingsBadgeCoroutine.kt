package app.ui.main

import app.compat.i_2
import android.view.MenuItem
import androidx.lifecycle.f0_2
import com.elrenix.mobile.ui.main.MobileMainActivity
import w2.a_2

private suspend fun MobileMainActivity.settingsBadgeCoroutine(
    badgeMenu: a_2,
    settingsItem: MenuItem?,
    badgeText: CharSequence,
    badgeDescription: String,
) {
    f0_2.a(this) {
        // Both fields and the badge visibility follow the same flag on every emission.
        activationPreferences.updateAvailableFlow.collect { available ->
            badgeMenu.h.a.w = available
            badgeMenu.h.b.w = available
            badgeMenu.setVisible(available, false)
            if (settingsItem != null) {
                // With an update, badge text and description are joined by a comma; otherwise null
                // is passed.
                i_2.n(
                    settingsItem,
                    if (available) "$badgeText, $badgeDescription"
                    else null
                )
            }
        }
    }
}
