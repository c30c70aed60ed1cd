package app.api

import okhttp3.Interceptor
import okhttp3.Response

/**
 * The last interceptor of the portal client, next to the network. The tree shows no work of its
 * own (the name is shared with an unrelated download-job holder in app.session), so it hands each
 * request on unchanged and keeps the client's interceptor order.
 */
class FileOptionList : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
