/*
 * Declares a single resolve method that maps an Activity to window metrics. A Companion holds
 * shared singletons, including IdentityTransform.instance.
 */
package app.ui.host;

import android.app.Activity;

public interface ActivityTransform {
    public final Companion INSTANCE = Companion.instance;

    androidx.window.layout.WindowMetrics resolve(Activity activity);

    public final class Companion {
        public static final Companion instance = new Companion();
        public static final IdentityTransform transform = IdentityTransform.instance;
    }
}
