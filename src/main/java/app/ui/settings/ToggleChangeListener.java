/*
 * Forwards a button's checked-state change, together with the Toggle item bound at construction,
 * to the adapter's onToggle callback.
 */
package app.ui.settings;

import android.widget.CompoundButton;

import com.elrenix.mobile.ui.settings.MobileSettingsFragment;
import kotlin.jvm.internal.Intrinsics;

public final class ToggleChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final MobileSettingsFragment.SettingsAdapter settingsAdapter;

    public final MobileSettingsFragment.SettingItem.Toggle toggleItem;

    public ToggleChangeListener(MobileSettingsFragment.SettingsAdapter settingsAdapter, MobileSettingsFragment.SettingItem.Toggle toggleItem) {
        this.settingsAdapter = settingsAdapter;
        this.toggleItem = toggleItem;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        MobileSettingsFragment.SettingsAdapter settingsAdapter = this.settingsAdapter;
        MobileSettingsFragment.SettingItem.Toggle toggleItem = this.toggleItem;
        Intrinsics.checkNotNullParameter(settingsAdapter, "this$0");
        Intrinsics.checkNotNullParameter(toggleItem, "$item");
        // The new state is boxed, so unchecking calls onToggle with the item and false and
        // checking passes true; this fires on any checked change of the attached button, including
        // ones set from code.
        settingsAdapter.onToggle.invoke(toggleItem, Boolean.valueOf(isChecked));
    }
}
