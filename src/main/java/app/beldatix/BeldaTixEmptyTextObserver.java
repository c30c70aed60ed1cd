/*
 * Shows a message in the fragment's empty text and logs it. For a non-null string, while the
 * fragment is added with a view, it sets emptyText only when the view model's loading value is not
 * true, and it logs the message through Timber with a fixed prefix either way.
 */
package app.beldatix;

import android.widget.TextView;

import com.elrenix.mobile.ui.beldatix.MobileBeldaTixFragment;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import timber.log.Timber;

public final class BeldaTixEmptyTextObserver extends Lambda implements Function1 {
    public final MobileBeldaTixFragment fragment;

    public BeldaTixEmptyTextObserver(final MobileBeldaTixFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(final Object o) {
        final String s = (String) o;
        final MobileBeldaTixFragment fragment = this.fragment;
        if(fragment.isAdded() && fragment.getView() != null && s != null) {
            if(!Intrinsics.areEqual(fragment.getViewModel().loading.getValue(), (Object) true)) {
                TextView textView = fragment.emptyText;
                if(textView != null) {
                    textView.setText((CharSequence) s);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("emptyText");
                    throw null;
                }
            }
            // The message is logged at error level whether or not the text was shown; a null
            // string or a detached fragment logs nothing.
            Timber.e("BeldaTixMobile: ".concat(s));
        }
        return Unit.INSTANCE;
    }
}
