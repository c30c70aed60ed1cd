/*
 * Holds one process-wide coroutine scope that runs on the IO dispatcher and is created once when
 * the class is initialised.
 */
package app.session;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public final class ClientHolder {
    public static final CoroutineScope client;
    public static final ClientHolder instance;

    static {
        ClientHolder clientHolder = new ClientHolder();
        instance = clientHolder;
        CoroutineDispatcher dispatcher = Dispatchers.getIO();
        // A SupervisorJob keeps one failing child coroutine from cancelling the scope or its other
        // children.
        CompletableJob job = SupervisorKt.SupervisorJob(null);

        client = CoroutineScopeKt.CoroutineScope(dispatcher.plus(job));
    }
}
