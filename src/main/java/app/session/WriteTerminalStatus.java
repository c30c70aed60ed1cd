package app.session;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
 * Editor action that records the terminal status and always sets phase to "RESOLVED".
 */
public final class WriteTerminalStatus extends f6.l_2 implements e6.l_2 {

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
        f6.k_2.f("$this$commitSync", editor);
        editor.putInt("terminal_status", this.status);

        String str = this.resultMessage;
        if (str != null) {
            editor.putString("terminal_msg", str);
        } else {
            // A null message removes any earlier "terminal_msg", so a stale message never sits
            // beside the new status.
            editor.remove("terminal_msg");
        }

        editor.putString("phase", "RESOLVED");

        return s5.k_2.a;
    }
}
