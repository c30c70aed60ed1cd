package app.handler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

@Volatile
private var choreographer: Choreographer? = null

/**
 * Built once at load time. Any reflection failure is swallowed, leaving it null instead of failing
 * class initialisation.
 */
private val mainHandler: MainHandler? = Result.runCatching {
    MainHandler(createMainHandler(Looper.getMainLooper()))
}.getOrNull()

/** Creates an asynchronous Handler for the given looper. */
fun createMainHandler(looper: Looper): Handler {
    // API 28+ exposes Handler.createAsync
    if (Build.VERSION.SDK_INT >= 28) {
        return Handler::class.java
            .getDeclaredMethod("createAsync", Looper::class.java)
            .invoke(null, looper) as Handler
    }

    // Older APIs: use the hidden async constructor via reflection
    val ctor = try {
        Handler::class.java.getDeclaredConstructor(
            Looper::class.java,
            Handler.Callback::class.java,
            Boolean::class.javaPrimitiveType,
        )
    } catch (_: NoSuchMethodException) {
        // Without the hidden constructor, fall back to a plain handler, which is not asynchronous.
        return Handler(looper)
    }
    return ctor.newInstance(looper, null, true) as Handler
}
