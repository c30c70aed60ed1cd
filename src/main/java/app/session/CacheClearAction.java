/*
 * A stateless action that writes a cache-cleared log line and returns Unit; it deletes nothing
 * itself. One shared instance is exposed under two field names.
 */
package app.session;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import logging.AppLogger;

public final class CacheClearAction extends Lambda implements Function0 {
    public static final CacheClearAction INSTANCE = new CacheClearAction(0);
    /** The same instance under the name the tenant cleaner reads. */
    public static final CacheClearAction instance = INSTANCE;

    public CacheClearAction(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke() {
        AppLogger.INSTANCE.log("KaraokeRepository: Cache cleared");
        return Unit.INSTANCE;
    }
}
