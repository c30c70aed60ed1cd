/*
 * An editor action that removes every key in the preferences it is applied to. InstallAttemptStore
 * uses it to drop a PRECOMMIT attempt, after which readAttempt finds no nonce and returns null.
 */
package app.session;

import android.content.SharedPreferences;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PrecommitClearAction extends Lambda implements Function1 {
    public static final PrecommitClearAction INSTANCE = new PrecommitClearAction(1);

    public PrecommitClearAction(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke(Object obj) {
        SharedPreferences.Editor editor = (SharedPreferences.Editor) obj;
        editor.clear();
        return Unit.INSTANCE;
    }
}
