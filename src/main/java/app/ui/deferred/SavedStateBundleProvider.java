/*
 * Each call to a() returns a newly created, empty Bundle; nothing is put into it before it is
 * returned.
 */
package app.ui.deferred;

import android.os.Bundle;

public final class SavedStateBundleProvider implements r1.b_2.b_3 {
    public final HostActivity host;

    public SavedStateBundleProvider(HostActivity hostActivity) {
        this.host = hostActivity;
    }

    @Override
    public final Bundle a() {
        Bundle bundle = new Bundle();
        this.host.getDelegate();
        return bundle;
    }
}
