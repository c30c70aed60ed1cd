/*
 * Two fixed string arrays, exposed to Java as static fields; the object only holds data and does
 * no lookup of its own.
 */
package app.session

/** The su binary paths and root-manager packages the start-up root check looks for. */
object RootDetector {

    /**
     * Absolute file paths, including ones under /data/local and a hidden .ext folder.
     */
    @JvmField
    val suPaths = arrayOf(
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/bin/.ext/.su",
        "/system/usr/we-need-root/su-backup", "/system/xbin/mu", "/data/local/xbin/su",
        "/data/local/bin/su", "/data/local/su",
    )

    /**
     * Android application IDs, checked as package names rather than as file paths.
     */
    @JvmField
    val rootPackages = arrayOf(
        "com.topjohnwu.magisk", "eu.chainfire.supersu", "com.koushikdutta.superuser",
        "com.noshufou.android.su", "com.thirdparty.superuser", "com.yellowes.su",
        "com.kingroot.kinguser", "com.kingo.root", "com.smedialink.oneclickroot",
        "com.zhiqupk.root.global",
    )
}
