/*
 * Returns one device id per installation through double-checked lazy loading. The first caller
 * takes the lock, reads "device_id" from the "showbox_device" preferences or generates and stores
 * a new id, and fills the volatile cache. Later calls return the cached value without locking.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

import java.util.UUID;

public final class DeviceIdProvider {
    public static volatile String cachedDeviceId;
    public static final DeviceIdProvider INSTANCE = new DeviceIdProvider();

    public static String getDeviceId(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Lock-free fast path; volatile makes an id written by another thread visible here.
        String deviceId = cachedDeviceId;
        if (deviceId != null) {
            return deviceId;
        }
        synchronized (INSTANCE) {
            // Checked again under the lock, because another thread may have filled the cache while
            // this one waited.
            String current = cachedDeviceId;
            if (current != null) {
                return current;
            }
            SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("showbox_device", Context.MODE_PRIVATE);
            String stored = sharedPreferences.getString("device_id", null);
            if (stored != null) {
                cachedDeviceId = stored;
                return stored;
            }
            String uuid = UUID.randomUUID().toString();
            Intrinsics.checkNotNullExpressionValue(uuid, "toString(...)");
            // Removing the four hyphens leaves a 32-character hex id.
            String generated = uuid.replace("-", "");
            sharedPreferences.edit().putString("device_id", generated).apply();
            // The cache is set right after the asynchronous apply(), so later calls in this
            // process do not wait on the disk write.
            cachedDeviceId = generated;
            return generated;
        }
    }
}
