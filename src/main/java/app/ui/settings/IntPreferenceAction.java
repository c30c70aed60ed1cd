package app.ui.settings;

import com.elrenix.mobile.ui.settings.MobileSettingsFragment;

import app.session.SettingsPreferences;

public final class IntPreferenceAction extends f6.l_2 implements e6.l_2 {
    public final MobileSettingsFragment this$0;

    public IntPreferenceAction(MobileSettingsFragment mobileSettingsFragment) {
        super(1);
        this.this$0 = mobileSettingsFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        String key = (String) obj;
        f6.k_2.f("key", key);
        SettingsPreferences settingsPreferences = this.this$0.settingsPreferences;
        if (settingsPreferences != null) {
            // The key must be a plain integer. For example, "18" sets size 18, while "18sp" throws
            // NumberFormatException before anything is stored.
            settingsPreferences.setSubtitleSize(Integer.parseInt(key));
            return s5.k_2.a;
        }
        f6.k_2.k("settingsPreferences");
        throw null;
    }
}
