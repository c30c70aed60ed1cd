/*
 * Sends each changed setting to the sync manager as a settings set change whose map holds just
 * that one key and value.
 */
package sync;

import com.elrenix.mobile.ShowBoxApplication;
import com.elrenix.mobile.data.models.SyncChange;

import java.util.Map;

import kotlin.collections.MapsKt;

import app.session.SettingsPreferences;
import app.session.UserDataSyncManager;

import kotlin.Pair;

public final class SettingsSyncListener implements SettingsPreferences.SettingListener {
    public final ShowBoxApplication application;

    public SettingsSyncListener(ShowBoxApplication application) {
        this.application = application;
    }

    @Override
    public final void onSettingChanged(String key, Object value) {
        UserDataSyncManager userDataSyncManager = this.application.getUserDataSyncManager();
        // There is one entry per change, keyed by the setting's own name, so changes to different
        // settings are queued separately rather than merged here.
        Map<String, ? extends Object> mapOf = MapsKt.mapOf(new Pair(key, value));
        long currentTimeMillis = System.currentTimeMillis();
        userDataSyncManager.enqueueChange(new SyncChange("settings", "set", mapOf, currentTimeMillis));
    }
}
