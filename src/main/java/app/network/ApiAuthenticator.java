/*
 * Handles authentication challenges for OkHttp and carries static string and hash helpers.
 * authenticate gives up when the failed request carries the probe-bypass header, or when the
 * failed response followed an earlier one, in which case it also signals token expiry. Otherwise,
 * for actions other than handshake and do_auth with a non-empty stored refresh token, it asks
 * ApiClient for a new token and retries with it, signalling expiry when that fails. The helpers
 * build strings with StringBuilder and share no state.
 */
package app.network;

import app.api.ApiClient;
import app.api.TokenExpiryNotifier;
import app.session.DeviceIdProvider;
import logging.AppLogger;
import app.session.ActivationPreferences;

import com.google.crypto.tink.shaded.protobuf.CodedOutputStream;

import java.util.Arrays;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public final class ApiAuthenticator implements Authenticator {

    /**
     * Integer.hashCode returns the int itself, so (3, 4, 31) gives (3 + 4) * 31 = 217.
     */
    public static int hashCombineInt(int seed, int result, int x) {
        return (Integer.hashCode(seed) + result) * x;
    }

    public static int hashCombineVarint(int seed, int extra, int result, int x) {
        // The first term is the varint byte length of seed read as unsigned, 1 to 5; e.g. 300
        // needs two bytes, so (300, 1, 2, 3) gives 8, and any negative seed counts as 5 bytes.
        return CodedOutputStream.computeUInt32SizeNoTag(seed) + extra + result + x;
    }

    /**
     * ("a", 1, "b", 2) gives "a1b2"; no separators are inserted.
     */
    public static String concatIntAt(String left, int index, String right, int length) {
        return new StringBuilder(left).append(index).append(right).append(length).toString();
    }

    public static String concatLong(String prefix, long value) {
        return new StringBuilder(prefix).append(value).toString();
    }

    public static String concatObject(String prefix, DeviceIdProvider payload, String suffix) {
        // The payload goes in through its toString, and null appears as "null".
        return new StringBuilder(prefix).append(payload).append(suffix).toString();
    }

    /** The same outlines under the names other callers use. */
    public static String concat(String prefix, String suffix) {
        return concat2(prefix, suffix);
    }

    public static String formatAndLog(Object[] args, int count, String fmt, String expression) {
        return formatWithArgs(args, count, fmt, expression);
    }

    public static int hashStep(int seed, int result, int x) {
        return hashCombineInt(seed, result, x);
    }

    public static String concat2(String prefix, String suffix) {
        return new StringBuilder(prefix).append(suffix).toString();
    }

    public static String formatWithArgs(Object[] args, int count, String fmt, String expression) {
        // Only the first count arguments reach the format; a count above the array length pads
        // with nulls and a negative one throws NegativeArraySizeException.
        Object[] copy = Arrays.copyOf(args, count);
        String formatted = String.format(fmt, copy);
        return formatted;
    }

    public static StringBuilder buildWithInt(String prefix, int code, String suffix) {
        return new StringBuilder(prefix).append(code).append(suffix);
    }

    public static StringBuilder buildWithText(String prefix, String label) {
        return new StringBuilder().append(prefix).append(label);
    }

    public static StringBuilder buildWithTwo(String segment, String status, String url) {
        return new StringBuilder(segment).append(status).append(url);
    }

    public static void failNull(Object msg, int a, int b, int c) {
        // throw null always raises NullPointerException, so this never returns.
        throw null;
    }

    @Override
    public Request authenticate(Route route, Response response) {
        ApiClient client = ApiClient.INSTANCE;
        // A request carrying this header is never retried; the method falls through to return
        // null.
        String bypass = response.request().header("X-Probe-Bypass");
        Request request = null;
        if (bypass == null) {
            // A prior response means this 401 followed an earlier response, so instead of
            // refreshing again the session is treated as expired.
            if (response.priorResponse() != null) {
                // A retried request was rejected again
                AppLogger.INSTANCE.warn("ApiClient: retry still 401 \u2014 bouncing to activation");
                TokenExpiryNotifier.notifyTokenExpired();
            } else {
                String action = response.request().url().queryParameter("action");
                // Requests for these two actions get no refresh and no expiry signal; their 401
                // passes straight to the caller.
                if (!"handshake".equals(action) && !"do_auth".equals(action)) {
                    ActivationPreferences preferences = ApiClient.INSTANCE.getActivationPreferences();
                    String refreshToken;
                    if (preferences != null) {
                        refreshToken = preferences.getRefreshToken();
                    } else {
                        refreshToken = null;
                    }
                    // A missing or empty refresh token also ends with null, without signalling
                    // expiry.
                    if (refreshToken != null && refreshToken.length() != 0) {
                        String newToken;
                        try {
                            newToken = client.refreshToken();
                        } catch (Exception e) {
                            // A refresh that throws is handled the same as one that returned no
                            // token.
                            AppLogger.INSTANCE.error(e, "ApiClient: single-flight refresh threw");
                            newToken = null;
                        }
                        if (newToken != null && newToken.length() != 0) {
                            AppLogger.INSTANCE.debug("ApiClient: single-flight refresh succeeded; retrying request with new token");
                            // Copies the original request with its Authorization header replaced
                            // by "Bearer " plus the new token; OkHttp sends this copy next.
                            request = response.request().newBuilder().header("Authorization", "Bearer ".concat(newToken)).build();
                        } else {
                            AppLogger.INSTANCE.warn("ApiClient: single-flight refresh failed \u2014 bouncing to activation");
                            TokenExpiryNotifier.notifyTokenExpired();
                        }
                    }
                }
            }
        }
        // Null tells OkHttp to stop and return the 401 response to the caller.
        return request;
    }
}
