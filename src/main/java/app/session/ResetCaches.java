package app.session;

import android.content.Context;

import androidx.annotation.NonNull;

public final class ResetCaches extends f6.l_2 implements e6.a_2 {

    public final Context context;

    public ResetCaches(Context context) {
        super(0);
        this.context = context;
    }

    @Override
    @NonNull
    public final Object invoke() {
        // Heartbeats are stopped first, and only then is the stored session token cleared.
        HeartbeatScheduler companion = HeartbeatScheduler.companion.getInstance(this.context);
        companion.stop();

        SessionTokenStore.Companion.getInstance(this.context).clearSessionToken();

        return s5.k_2.a;
    }
}
