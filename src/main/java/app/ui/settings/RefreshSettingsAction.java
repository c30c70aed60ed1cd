package app.ui.settings;

import com.elrenix.mobile.ui.settings.MobileSettingsFragment;

public final class RefreshSettingsAction extends f6.l_2 implements e6.a_2 {
    public final MobileSettingsFragment this$0;

    public RefreshSettingsAction(MobileSettingsFragment mobileSettingsFragment) {
        super(0);
        this.this$0 = mobileSettingsFragment;
    }

    @Override
    public final Object invoke() {
        MobileSettingsFragment mobileSettingsFragment = this.this$0;
        if (mobileSettingsFragment.y() && mobileSettingsFragment.I != null) {
            mobileSettingsFragment.refreshSettings();
        }
        return s5.k_2.a;
    }
}
