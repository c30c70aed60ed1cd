/*
 * One-argument callback that stores the selected string as the video decoder via the owning
 * fragment's settingsPreferences.
 */
package app.ui.settings;

import com.elrenix.mobile.ui.settings.MobileSettingsFragment;

import app.session.SettingsPreferences;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class SetPreferenceValueAction extends Lambda implements Function1 {
    public final MobileSettingsFragment this$0;

    public SetPreferenceValueAction(MobileSettingsFragment mobileSettingsFragment) {
        super(1);
        this.this$0 = mobileSettingsFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        String key = (String) obj;
        Intrinsics.checkNotNullParameter(key, "key");
        // settingsPreferences is read on each call rather than at construction, so the action
        // works once the fragment has assigned it.
        SettingsPreferences settingsPreferences = this.this$0.settingsPreferences;
        if (settingsPreferences != null) {
            settingsPreferences.setVideoDecoder(key);
            return Unit.INSTANCE;
        }
        // Throws while it is still null; the following throw null is unreachable.
        Intrinsics.throwUninitializedPropertyAccessException("settingsPreferences");
        throw null;
    }
}
