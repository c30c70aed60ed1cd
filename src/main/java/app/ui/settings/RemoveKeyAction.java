package app.ui.settings;

import com.elrenix.mobile.ui.settings.MobileSettingsFragment;

import app.session.SettingsPreferences;

public final class RemoveKeyAction extends f6.l_2 implements e6.l_2 {
    public final MobileSettingsFragment this$0;

    public RemoveKeyAction(MobileSettingsFragment mobileSettingsFragment) {
        super(1);
        this.this$0 = mobileSettingsFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        // A non-String argument fails at this cast. The key is stored as the default audio
        // language.
        String key = (String) obj;
        f6.k_2.f("key", key);
        SettingsPreferences settingsPreferences = this.this$0.settingsPreferences;
        if (settingsPreferences != null) {
            settingsPreferences.setDefaultAudioLanguage(key);
            return s5.k_2.a;
        }
        // When settingsPreferences is unset this always ends in an exception, and nothing is
        // written.
        f6.k_2.k("settingsPreferences");
        throw null;
    }
}
