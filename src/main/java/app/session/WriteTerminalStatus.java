/*
 * Applied to a SharedPreferences.Editor, it records a final outcome: the status code, the optional
 * message and the phase RESOLVED. It only stages the edits; committing them is up to whoever
 * applies it.
 */
package app.session;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class WriteTerminalStatus extends Lambda implements Function1 {

    public final int status;
    public final String resultMessage;

    public WriteTerminalStatus(int i, String str) {
        super(1);
        this.status = i;
        this.resultMessage = str;
    }

    @Override
    @NonNull
    public final Object invoke(@NonNull Object obj) {
        SharedPreferences.Editor editor = (SharedPreferences.Editor) obj;
        Intrinsics.checkNotNullParameter(editor, "$this$commitSync");
        editor.putInt("terminal_status", this.status);

        String str = this.resultMessage;
        if (str != null) {
            editor.putString("terminal_msg", str);
        } else {
            // Removing the key when there is no message stops a message from an earlier status
            // from surviving next to the new one.
            editor.remove("terminal_msg");
        }

        editor.putString("phase", "RESOLVED");

        return Unit.INSTANCE;
    }
}
