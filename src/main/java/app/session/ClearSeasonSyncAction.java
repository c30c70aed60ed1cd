/*
 * A zero-argument function that cancels the job held by the SessionHelper singleton and clears the
 * field, so the helper no longer holds it.
 */
package app.session;

import android.content.Context;

import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.Job;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ClearSeasonSyncAction extends Lambda implements Function0 {
    public final Context context;

    public ClearSeasonSyncAction(Context context) {
        super(0);
        this.context = context;
    }

    @Override
    public final Object invoke() {
        SessionHelper sessionHelper = SessionHelper.companion.getInstance(this.context);
        // Holding the helper's monitor makes the cancel and the reset one step with respect to any
        // other code that synchronizes on this instance.
        synchronized (sessionHelper) {
            Job downloadJob = sessionHelper.job;
            if (downloadJob != null) {
                // cancel only requests cancellation and does not wait for the job to finish.
                downloadJob.cancel(null);
            }
            sessionHelper.job = null;
        }
        return Unit.INSTANCE;
    }
}
