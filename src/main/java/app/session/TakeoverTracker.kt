package app.session

/** When this device last took the seat over from another one (elapsedRealtime; 0 = never). */
object TakeoverTracker {

    @Volatile
    @JvmStatic
    var lastTakeoverElapsedRealtime: Long = 0L
}
