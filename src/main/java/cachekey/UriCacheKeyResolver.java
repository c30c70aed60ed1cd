/*
 * Builds a cache key from a Uri. For the "android.resource" scheme the key is the URI text plus
 * "-" and the night-mode bits of the context's current configuration, so one resource gets
 * separate keys in light and dark mode. Any other scheme uses the plain URI string.
 */
package cachekey;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

import imageutil.BitmapConfigs;

import options.ResponseBodyClassifier;

public final class UriCacheKeyResolver implements CacheKeyResolver {
    @Override
    public final String getCacheKey(Object data, ResponseBodyClassifier responseBodyClassifier) {
        // data must be a Uri; any other type throws ClassCastException.
        Uri uri = (Uri) data;
        if (Intrinsics.areEqual(uri.getScheme(), "android.resource")) {
            String uriString = String.valueOf(uri);
            Configuration configuration = responseBodyClassifier.context.getResources().getConfiguration();
            Bitmap.Config[] configs = BitmapConfigs.VALUES;
            // 48 masks the night-mode bits of uiMode
            return uriString + "-" + (configuration.uiMode & 48);
        }
        return uri.toString();
    }
}
