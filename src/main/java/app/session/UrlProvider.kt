package app.session

/**
 * Where image URLs get the portal's image base from: setting [preferences] at start makes
 * [ImageUrls] resolve posters against the stored image_base_url or portal_url.
 */
object UrlProvider {
    @JvmStatic
    var preferences: ActivationPreferences?
        get() = ImageUrls.urlProvider
        set(value) {
            ImageUrls.urlProvider = value
        }
}
