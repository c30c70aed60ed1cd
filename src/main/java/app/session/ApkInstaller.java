/*
 * Hands an update APK stored in app-private files to the system installer through an ACTION_VIEW
 * intent. The file is exposed as a FileProvider content URI, the intent is pinned to the resolved
 * installer activity when one is found, and the method returns true once that activity is started,
 * which does not mean the install finished. Each failure path logs and returns false instead of
 * throwing.
 */
package app.session;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import logging.AppLogger;

import java.io.File;
import kotlin.jvm.internal.Intrinsics;

public final class ApkInstaller {

    public static boolean installUpdate(@NonNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            File file2 = new File(new File(context.getFilesDir(), "update"), "showbox_update.apk");
            // A zero-length file counts as missing, e.g. one that was created but never written
            // to.
            if (!file2.exists() || file2.length() == 0) {
                Log.w("ShowBoxInstall", "fallback_refused reason=apk_missing_or_empty");
                final AppLogger appLogger = AppLogger.logger;
                appLogger.warn("InstallFallback: APK file not found or empty at " + file2.getAbsolutePath());
                return false;
            }
            Uri uri;
            try {
                // The authority is the package name plus ".fileprovider" and must match a provider
                // declared for this app whose paths cover the update directory; otherwise
                // FileProvider throws IllegalArgumentException.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file2);
            } catch (IllegalArgumentException e) {
                Log.w("ShowBoxInstall", "fallback_refused reason=fileprovider_cannot_serve");
                final AppLogger appLogger6 = AppLogger.logger;
                appLogger6.error((Throwable) e, "InstallFallback: FileProvider cannot serve APK path");
                return false;
            }
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // Flag 1 grants the receiving activity read access to the content URI; without it the
            // installer cannot open the file.
            intent.addFlags(1);
            // Starts the activity in a new task, which is required when context is not an
            // Activity, such as the application context.
            intent.addFlags(268435456);
            // 65536 limits resolution to default-category activities, the ones an implicit
            // startActivity would reach.
            ResolveInfo resolveInfoResolveActivity = context.getPackageManager().resolveActivity(intent, 65536);
            ActivityInfo activityInfo = resolveInfoResolveActivity != null ? resolveInfoResolveActivity.activityInfo : null;
            if (activityInfo != null) {
                intent.setClassName(activityInfo.packageName, activityInfo.name);
                final AppLogger appLogger2 = AppLogger.logger;
                appLogger2.debug("InstallFallback: resolved to " + activityInfo.packageName + "/" + activityInfo.name);
            } else {
                final AppLogger appLogger3 = AppLogger.logger;
                appLogger3.debug("InstallFallback: no explicit component resolved, using implicit intent");
            }
            context.startActivity(intent);
            final AppLogger appLogger4 = AppLogger.logger;
            appLogger4.debug("InstallFallback: launched ACTION_VIEW install for " + file2.getName());
            return true;
        } catch (Exception e) {
            final AppLogger appLogger5 = AppLogger.logger;
            appLogger5.error((Throwable) e, "InstallFallback: ACTION_VIEW install failed");
            return false;
        }
    }
}
