/*
 * A shared one-argument predicate that is true when a SyncChange has the type "settings"; INSTANCE
 * uses arity 1 to match Function1.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import com.elrenix.mobile.data.models.SyncChange;
import kotlin.jvm.functions.Function1;

public final class SettingsChangeFilter extends Lambda implements Function1 {
    public static final SettingsChangeFilter INSTANCE = new SettingsChangeFilter(1);

    public SettingsChangeFilter(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke(Object value) {
        // The comparison is exact and case-sensitive; a change that is not a SyncChange makes the
        // cast throw.
        return Boolean.valueOf(Intrinsics.areEqual(((SyncChange) value).getType(), "settings"));
    }
}
