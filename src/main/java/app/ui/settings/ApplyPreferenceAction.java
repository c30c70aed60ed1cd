package app.ui.settings;

import com.elrenix.mobile.ui.settings.MobileSettingsFragment;

import app.session.SettingsPreferences;

public final class ApplyPreferenceAction extends f6.l_2 implements e6.l_2 {
    public final MobileSettingsFragment this$0;

    public ApplyPreferenceAction(MobileSettingsFragment mobileSettingsFragment) {
        super(1);
        this.this$0 = mobileSettingsFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        String key = (String) obj;
        f6.k_2.f("key", key);
        SettingsPreferences settingsPreferences = this.this$0.settingsPreferences;
        // Stores key as the subtitle color. When settingsPreferences is unset this always ends in
        // an exception, and nothing is written.
        if (settingsPreferences != null) {
            settingsPreferences.setSubtitleColor(key);
            return s5.k_2.a;
        }
        f6.k_2.k("settingsPreferences");
        throw null;
    }
}
