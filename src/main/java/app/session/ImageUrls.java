package app.session;

import androidx.annotation.Nullable;

import app.network.TextFormatHelper;
import logging.AppLogger;
import kotlin.text.StringsKt;

/**
 * Shared logic for resolving image URLs (posters, capture).
 * API may return absolute URLs (e.g. https://image.tmdb.org/t/p/w500/...), relative paths (e.g. /poster.jpg),
 * or bare filenames (e.g. yd41bhfd2q6...jpg); we normalize to full URLs.
 */
public final class ImageUrls {

    /** Provides portal URL and preferences; used to derive base URL when not set explicitly. */
    public static ActivationPreferences urlProvider;

    /**
     * Returns the base URL for bare image filenames.
     * Priority: (1) {@code image_base_url} stored in the provider's preferences,
     *           (2) derive from {@code portal_url} by stripping {@code /stalker_portal},
     *           (3) the default base URL.
     */
    public static String baseImageUrl() {
        // Without a provider there are no preferences or portal URL to read, so the default base
        // is returned at once.
        if (urlProvider == null) {
            AppLogger.logger.debug("UrlProvider not initialized, using default image base URL");
            return "http://client.portal.example";
        }

        // Priority 1: explicit image_base_url
        String explicit = urlProvider.getSecurePrefs().getString("image_base_url", null);
        // An empty stored value counts as unset and falls through to the portal URL. Trailing
        // slashes are trimmed so callers can append "/" + path without doubling it.
        if (explicit != null && !explicit.isEmpty()) {
            return StringsKt.trimEnd(explicit, new char[]{'/'});
        }

        // Priority 2: derive from portal_url
        String portal = urlProvider.getPortalUrl();
        if (portal != null && !portal.isEmpty()) {
            String derived = StringsKt.removeSuffix(portal, "/stalker_portal");
            derived = StringsKt.trimEnd(derived, new char[]{'/'});
            // A portal URL that reduces to nothing after stripping falls through to the default.
            if (!derived.isEmpty()) {
                AppLogger.logger.info("Using image base URL derived from portal_url: " + derived);
                return derived;
            }
        }

        // Priority 3: hardcoded default
        AppLogger.logger.info("Using default image base URL: http://client.portal.example");
        return "http://client.portal.example";
    }

    /**
     * Resolve a poster/capture URL. Returns null if input is null or empty.
     * <ul>
     *   <li>Already absolute (http:// or https://): returned as-is.</li>
     *   <li>Relative (starts with /): resolved against base URL.</li>
     *   <li>Bare filename or path: base + "/" + path.</li>
     * </ul>
     */
    /** Another name for {@link #resolveUrl}. */
    @Nullable
    public static String resolve(@Nullable String urlOrPath) {
        return resolveUrl(urlOrPath);
    }

    @Nullable
    public static String resolveUrl(@Nullable String urlOrPath) {
        if (urlOrPath == null || urlOrPath.isEmpty()) {
            return null;
        }
        // Absolute URLs are returned unchanged, and baseImageUrl is never consulted for them.
        if (urlOrPath.startsWith("http://") || urlOrPath.startsWith("https://")) {
            return urlOrPath;
        }
        String base = baseImageUrl();
        if (urlOrPath.startsWith("/")) {
            return TextFormatHelper.concat(base, urlOrPath);
        }
        return base + "/" + urlOrPath;
    }
}
