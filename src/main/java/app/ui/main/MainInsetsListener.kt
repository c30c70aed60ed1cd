package app.ui.main

import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.elrenix.mobile.ui.main.MobileMainActivity

/**
 * Pads the view for the system bars and display cutout. When [topInsetEnabled] is false, the top
 * padding is left alone and the container's bottom margin follows the view's height instead.
 */
class MainInsetsListener(
    private val topInsetEnabled: Boolean,
    private val container: ViewGroup,
    private val activity: MobileMainActivity,
) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() or
                WindowInsetsCompat.Type.displayCutout())
        if (topInsetEnabled) {
            // Right padding is kept as it was; only left, top and bottom follow the insets.
            v.setPadding(systemBars.left, systemBars.top, v.paddingRight, systemBars.bottom)
        } else {
            v.setPadding(systemBars.left, v.paddingTop, systemBars.right, systemBars.bottom)
            // Before layout, or with a layout pending, the height is stale, so the margin is set
            // by the listener once layout completes.
            if (!v.isLaidOut || v.isLayoutRequested) {
                // Not yet measured — re-apply margin after first layout
                v.addOnLayoutChangeListener(MobileMainActivity.NavMarginLayoutListener(container, activity))
            } else {
                val lp = container.layoutParams as ViewGroup.MarginLayoutParams
                // No bottom margin while the bottom navigation is hidden
                lp.bottomMargin = if (activity.bottomNavHidden) 0 else v.height
                // Reassigning the params makes the new margin take effect.
                container.layoutParams = lp
            }
        }
        // Insets are returned unconsumed, so child views still receive them.
        return insets
    }
}
