package logging

import android.util.Log

/**
 * The app's log facade, written to logcat under the "ShowBox" tag (or the one given to [tag]).
 * The code reaches the one shared logger through several accessors: the companion itself,
 * instance, INSTANCE, logger, LOG, tree, shared, AppLogInstance and getInstance().
 * Messages with arguments are printf formats.
 */
open class AppLogger(private val tag: String) {

    fun verbose(message: String?, vararg args: Any?) = emit(Log.VERBOSE, null, message, args)

    fun d(message: String?, vararg args: Any?) = emit(Log.DEBUG, null, message, args)
    fun d(t: Throwable?, message: String?, vararg args: Any?) = emit(Log.DEBUG, t, message, args)
    fun debug(message: String?, vararg args: Any?) = emit(Log.DEBUG, null, message, args)
    fun logDebug(message: String?, vararg args: Any?) = emit(Log.DEBUG, null, message, args)

    fun i(message: String?, vararg args: Any?) = emit(Log.INFO, null, message, args)
    fun info(message: String?, vararg args: Any?) = emit(Log.INFO, null, message, args)
    fun log(message: String?, vararg args: Any?) = emit(Log.INFO, null, message, args)
    fun logInfo(message: String?, vararg args: Any?) = emit(Log.INFO, null, message, args)
    fun success(message: String? = "success") = emit(Log.INFO, null, message, emptyArray())

    fun w(message: String?, vararg args: Any?) = emit(Log.WARN, null, message, args)
    fun w(t: Throwable?, message: String?, vararg args: Any?) = emit(Log.WARN, t, message, args)
    fun warn(message: String?, vararg args: Any?) = emit(Log.WARN, null, message, args)
    fun warn(t: Throwable?, message: String?, vararg args: Any?) = emit(Log.WARN, t, message, args)
    fun warning(message: String?, vararg args: Any?) = emit(Log.WARN, null, message, args)
    fun warning(t: Throwable?, message: String?, vararg args: Any?) = emit(Log.WARN, t, message, args)
    fun logWarning(message: String?, vararg args: Any?) = emit(Log.WARN, null, message, args)
    fun warnException(t: Throwable?, message: String?, vararg args: Any?) = emit(Log.WARN, t, message, args)

    fun e(message: String?, vararg args: Any?) = emit(Log.ERROR, null, message, args)
    fun e(t: Throwable?, message: String?, vararg args: Any?) = emit(Log.ERROR, t, message, args)
    fun error(message: String?, vararg args: Any?) = emit(Log.ERROR, null, message, args)
    fun error(t: Throwable?, message: String?, vararg args: Any?) = emit(Log.ERROR, t, message, args)
    fun logError(message: String?, vararg args: Any?) = emit(Log.ERROR, null, message, args)
    fun logError(t: Throwable?, message: String?, vararg args: Any?) = emit(Log.ERROR, t, message, args)
    fun logException(t: Throwable?, message: String?, vararg args: Any?) = emit(Log.ERROR, t, message, args)

    private fun emit(priority: Int, t: Throwable?, message: String?, args: Array<out Any?>) {
        var text = message ?: "null"
        if (args.isNotEmpty()) {
            text = try {
                String.format(text, *args)
            } catch (e: java.util.IllegalFormatException) {
                text + " " + args.joinToString()
            }
        }
        if (t != null) text += "\n" + Log.getStackTraceString(t)
        Log.println(priority, tag, text)
    }

    /** A logger under its own tag. */
    open class Logger(tag: String) : AppLogger(tag)

    /**
     * The shared logger's type. Kotlin callers write AppLogger.AppLogInstance.info(...), which
     * reaches this companion; every other accessor holds the outer companion, itself an
     * AppLogInstance, so no field depends on another class's initialisation.
     */
    open class AppLogInstance : Logger("ShowBox") {
        companion object : Logger("ShowBox")
    }

    companion object : AppLogInstance() {
        @JvmField val INSTANCE: AppLogInstance = this
        @JvmField val instance: AppLogInstance = this
        @JvmField val logger: AppLogInstance = this
        @JvmField val LOG: AppLogInstance = this
        @JvmField val tree: AppLogInstance = this
        @JvmField val shared: AppLogInstance = this

        @JvmStatic
        fun getInstance(): AppLogInstance = this

        /** A logger writing under [tag]. */
        @JvmStatic
        fun tag(tag: String): AppLogger = Logger(tag)
    }
}
