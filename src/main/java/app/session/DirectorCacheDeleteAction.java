/*
 * A deferred action that deletes director_cache.json in the directory it was given. The boolean
 * result of File.delete is ignored, so a missing file is not an error.
 */
package app.session;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.io.File;

public final class DirectorCacheDeleteAction extends Lambda implements Function0 {
    public final File file;

    public DirectorCacheDeleteAction(File file) {
        super(0);
        this.file = file;
    }

    @Override
    public final Object invoke() {
        new File(this.file, "director_cache.json").delete();
        return Unit.INSTANCE;
    }
}
