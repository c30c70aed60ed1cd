/*
 * Runs a caller's edits on a single preferences editor and saves them with a blocking commit(). A
 * false result is logged as a warning and an exception as an error, both tagged with the label,
 * and the method returns whether the write succeeded. commitSync only forwards to commitEdits.
 */
package app.session;

import android.content.SharedPreferences;

import app.network.TextFormatHelper;
import logging.AppLogger;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

public final class PrefsWriter {
    public static boolean commitEdits(SharedPreferences prefs, String label, Function1 edits) {
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(edits, "edits");
        try {
            SharedPreferences.Editor editor = prefs.edit();
            // Throws if edit() returned null; the catch below turns that into false.
            Intrinsics.checkNotNull(editor);
            edits.invoke(editor);
            // Unlike apply(), commit() blocks until the write finishes and reports success.
            boolean committed = editor.commit();
            if (!committed) {
                AppLogger.instance.warn("PrefsWriter[" + label + "]: commit returned false");
            }
            return committed;
        } catch (Exception e) {
            // Exceptions thrown inside the edits function are caught here as well; nothing from
            // that editor is committed.
            AppLogger.instance.error(e, TextFormatHelper.concat3("PrefsWriter[", label, "]: commit threw"));
            return false;
        }
    }

    /** commitEdits under the name the install-attempt store calls. */
    public static boolean commitSync(SharedPreferences prefs, String label, Function1 edits) {
        return commitEdits(prefs, label, edits);
    }
}
