/*
 * Maps remote-control keys on one row of the file option list to the adapter's callbacks. Left
 * asks to dismiss, right asks to move focus, and center or enter selects the row's option. The
 * listener holds the row's view holder and its adapter and reads the row position when the key
 * arrives, so it follows list changes.
 */
package app.files.handlers;

import android.view.KeyEvent;
import android.view.View;

import com.elrenix.mobile.data.models.VodFileOption;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class FileOptionKeyListener implements View.OnKeyListener {
    public final FileOptionAdapter.FileOptionViewHolder holder;
    public final FileOptionAdapter adapter;

    public FileOptionKeyListener(FileOptionAdapter.FileOptionViewHolder fileOptionViewHolder, FileOptionAdapter fileOptionAdapter) {
        this.holder = fileOptionViewHolder;
        this.adapter = fileOptionAdapter;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        Function0<Unit> callback;
        VodFileOption vodFileOption;
        Intrinsics.checkNotNullParameter(this.holder, "$holder");
        Intrinsics.checkNotNullParameter(this.adapter, "this$0");
        boolean handled = false;
        // Only key-down acts, so one press fires once and key-up always returns false.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
                if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
                        return false;
                    }
                    int bindingAdapterPosition = this.holder.getBindingAdapterPosition();
                    // -1 is RecyclerView's NO_POSITION, which occurs while the row is being
                    // removed or rebound. The key is still consumed, but nothing is selected.
                    if (bindingAdapterPosition != -1) {
                        vodFileOption = (VodFileOption) this.adapter.getItem(bindingAdapterPosition);
                        // Options with an empty name cannot be selected.
                        if (vodFileOption.getName().length() > 0) {
                            FileOptionAdapter fileOptionAdapter = this.adapter;
                            fileOptionAdapter.onOptionSelected.invoke(vodFileOption);
                        }
                    }
                } else {
                    callback = this.adapter.onFocusRequest;
                    // Without a callback the key returns false, so the system's default focus
                    // handling can act on it.
                    if (callback == null) {
                        return false;
                    }
                    callback.invoke();
                }
            } else {
                callback = this.adapter.onDismissRequest;
                if (callback == null) {
                    return false;
                }
                callback.invoke();
            }
            handled = true;
        }
        return handled;
    }
}
