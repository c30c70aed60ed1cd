/*
 * Builds the activation request for this device. The entered code is normalised, then joined with
 * the device id, the build maker and model, fixed version fields, a signature hash of the app and
 * any stored session token.
 */
package app.session;

import android.content.Context;
import android.os.Build;

import com.elrenix.mobile.data.models.ActivationRequest;

import java.util.Locale;

import kotlin.text.StringsKt;

/**
 * Builds an ActivationRequest from the activation code and device information.
 */
public final class ActivationRequestFactory {

    public static ActivationRequest create(Context context, String activationCode, boolean withIdentity) {
        // Uppercasing with Locale.ROOT and then trimming keeps the result independent of the
        // device language: " ab12 " becomes "AB12".
        String uppercase = activationCode.toUpperCase(Locale.ROOT);
        String result = StringsKt.trim(uppercase).toString();

        String deviceId = DeviceIdProvider.INSTANCE.getDeviceId(context);

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        Integer versionCode = 132;

        String version = SignatureHash.signatureHash(context);

        // getSessionToken returns null when no token is stored, and the request then carries null
        // in that field.
        String nativeToken = SessionTokenStore.Companion.getInstance(context).getSessionToken();
        // Identity is sent as TRUE or left null and is never FALSE, so the field is only present
        // when requested.
        Boolean identity = withIdentity ? Boolean.TRUE : null;

        return new ActivationRequest(
        		result,
        		"phone",
        		deviceId,
        		manufacturer,
        		model,
        		"2.22.2",
        		versionCode,
        		version,
        		nativeToken,
        		identity
        );
    }
}
