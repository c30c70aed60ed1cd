package api

import android.content.Context

/** Holds the application context for the API layer; set once by the application at start. */
object ApiEnvironment {

    @Volatile
    @JvmStatic
    var appContext: Context? = null
}
