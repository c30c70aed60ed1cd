/*
 * One-argument callback that stores the selected string as the default audio language via the
 * owning fragment's settingsPreferences.
 */
package app.ui.settings;

import com.elrenix.mobile.ui.settings.MobileSettingsFragment;

import app.session.SettingsPreferences;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class RemoveKeyAction extends Lambda implements Function1 {
    public final MobileSettingsFragment this$0;

    public RemoveKeyAction(MobileSettingsFragment mobileSettingsFragment) {
        super(1);
        this.this$0 = mobileSettingsFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        // A null argument fails checkNotNullParameter and a non-String fails the cast, both before
        // settingsPreferences is read.
        String key = (String) obj;
        Intrinsics.checkNotNullParameter(key, "key");
        SettingsPreferences settingsPreferences = this.this$0.settingsPreferences;
        if (settingsPreferences != null) {
            settingsPreferences.setDefaultAudioLanguage(key);
            return Unit.INSTANCE;
        }
        // Reached only while settingsPreferences is null; this call throws, so throw null never
        // runs.
        Intrinsics.throwUninitializedPropertyAccessException("settingsPreferences");
        throw null;
    }
}
