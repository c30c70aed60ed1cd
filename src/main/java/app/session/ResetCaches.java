/*
 * Stops the context's shared HeartbeatScheduler and then clears the stored session token through
 * the SessionTokenStore instance, in that order, before returning Unit.
 */
package app.session;

import android.content.Context;

import androidx.annotation.NonNull;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ResetCaches extends Lambda implements Function0 {

    public final Context context;

    public ResetCaches(Context context) {
        super(0);
        this.context = context;
    }

    @Override
    @NonNull
    public final Object invoke() {
        HeartbeatScheduler companion = HeartbeatScheduler.companion.getInstance(this.context);
        companion.stop();

        SessionTokenStore.Companion.getInstance(this.context).clearSessionToken();

        return Unit.INSTANCE;
    }
}
