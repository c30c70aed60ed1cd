/*
 * Observer for an error message that switches the fragment between its error state and the list. A
 * non-null message with an empty channel list fills errorText, shows errorState and hides the
 * empty and loading views. A null message, or any message while channels are listed, only hides
 * errorState and leaves the other views as they are.
 */
package app.livetv;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ListAdapter;

import com.elrenix.mobile.ui.livetv.MobileLiveTvFragment;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class EmptyMessageObserver extends Lambda implements Function1 {
    public final MobileLiveTvFragment fragment;

    @Override
    public final Object invoke(Object obj) {
        String str = (String)obj;
        // The error message is only shown while the list is still empty
        if (str != null) {
            ListAdapter channelAdapter = this.fragment.channelAdapter;
            // channelAdapter is late-initialised, so a message that arrives before it is set
            // throws.
            if (channelAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("channelAdapter");
                throw null;
            }
            if (channelAdapter.getItemCount() == 0) {
                TextView textView = this.fragment.errorText;
                // Each view reference may be null, and a null view is simply skipped.
                if (textView != null) {
                    textView.setText(str);
                }
                View view = this.fragment.errorState;
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
                View view2 = this.fragment.emptyState;
                if (view2 != null) {
                    view2.setVisibility(View.GONE);
                }
                View view3 = this.fragment.loadingIndicator;
                if (view3 != null) {
                    view3.setVisibility(View.GONE);
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;
            }
        }
        View view4 = this.fragment.errorState;
        if (view4 != null) {
            view4.setVisibility(View.GONE);
            return Unit.INSTANCE;
        }
        return Unit.INSTANCE;
    }

    public EmptyMessageObserver(MobileLiveTvFragment mobileLiveTvFragment) {
        super(1);
        this.fragment = mobileLiveTvFragment;
    }
}
