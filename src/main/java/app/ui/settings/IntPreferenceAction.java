/*
 * One-argument callback that parses the selected string as an integer and saves it as the subtitle
 * size on the owning fragment's settingsPreferences.
 */
package app.ui.settings;

import com.elrenix.mobile.ui.settings.MobileSettingsFragment;

import app.session.SettingsPreferences;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class IntPreferenceAction extends Lambda implements Function1 {
    public final MobileSettingsFragment this$0;

    public IntPreferenceAction(MobileSettingsFragment mobileSettingsFragment) {
        super(1);
        this.this$0 = mobileSettingsFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        String key = (String) obj;
        Intrinsics.checkNotNullParameter(key, "key");
        SettingsPreferences settingsPreferences = this.this$0.settingsPreferences;
        if (settingsPreferences != null) {
            // "18" becomes 18; text that is not a decimal integer, such as "18px", makes parseInt
            // throw NumberFormatException before anything is saved.
            settingsPreferences.setSubtitleSize(Integer.parseInt(key));
            return Unit.INSTANCE;
        }
        Intrinsics.throwUninitializedPropertyAccessException("settingsPreferences");
        throw null;
    }
}
