/*
 * One-argument callback that writes the selected string under "playback_engine" in the owning
 * fragment's prefs store and logs the new value.
 */
package app.ui.settings;

import com.elrenix.mobile.ui.settings.MobileSettingsFragment;

import app.session.SettingsPreferences;

import logging.AppLogger;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class PlaybackEngineAction extends Lambda implements Function1 {
    public final MobileSettingsFragment this$0;

    public PlaybackEngineAction(MobileSettingsFragment mobileSettingsFragment) {
        super(1);
        this.this$0 = mobileSettingsFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        String key = (String) obj;
        Intrinsics.checkNotNullParameter(key, "key");
        SettingsPreferences settingsPreferences = this.this$0.settingsPreferences;
        // Fails with UninitializedPropertyAccessException when settingsPreferences was never set;
        // the throw null after it is unreachable.
        if (settingsPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("settingsPreferences");
            throw null;
        }
        // Unlike the setter-based actions, the key is written directly through prefs.edit() and
        // committed with apply().
        settingsPreferences.prefs.edit().putString("playback_engine", key).apply();
        AppLogger.instance.log("SettingsPreferences: Playback engine set to " + key);
        return Unit.INSTANCE;
    }
}
