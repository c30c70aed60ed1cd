/*
 * A zero-argument function that deletes the three video-club geo-block entries from the private
 * "service_availability" preferences, leaving any other keys in that file in place.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ClearServiceAvailabilityAction extends Lambda implements Function0 {
    public final Context context;

    public ClearServiceAvailabilityAction(Context context) {
        super(0);
        this.context = context;
    }

    @Override
    public final Object invoke() {
        Context context = this.context;
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences sharedPreferences = context.getSharedPreferences("service_availability", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
        // The three removals go into one editor, so a single apply() persists them together in the
        // background.
        sharedPreferences.edit().remove("vod_geo_blocked").remove("vod_geo_blocked_mac").remove("vod_geo_blocked_ts").apply();
        return Unit.INSTANCE;
    }
}
