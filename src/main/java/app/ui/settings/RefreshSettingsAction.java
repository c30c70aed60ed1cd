/*
 * Zero-argument callback that rebuilds the owning fragment's settings list.
 */
package app.ui.settings;

import com.elrenix.mobile.ui.settings.MobileSettingsFragment;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class RefreshSettingsAction extends Lambda implements Function0 {
    public final MobileSettingsFragment this$0;

    public RefreshSettingsAction(MobileSettingsFragment mobileSettingsFragment) {
        super(0);
        this.this$0 = mobileSettingsFragment;
    }

    @Override
    public final Object invoke() {
        MobileSettingsFragment mobileSettingsFragment = this.this$0;
        // Refreshing needs isAdded() true and a non-null view; if either check fails, for example
        // when the callback arrives after the view is gone, nothing happens.
        if (mobileSettingsFragment.isAdded() && mobileSettingsFragment.getView() != null) {
            mobileSettingsFragment.refreshSettings();
        }
        return Unit.INSTANCE;
    }
}
