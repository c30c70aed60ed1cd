/*
 * Shows a file-loading error message in place of the file list. A null message is ignored.
 * Otherwise the row spinner is cleared, the loading view hidden and the message shown in the
 * empty-state text view.
 */
package app.vod;

import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import com.elrenix.mobile.ui.vod.MobileMovieDetailFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FilesErrorHandler extends Lambda implements Function1 {
    public final MobileMovieDetailFragment fragment;

    public FilesErrorHandler(MobileMovieDetailFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        String str = (String) obj;
        if (str != null) {
            MobileMovieDetailFragment mobileMovieDetailFragment = this.fragment;
            FileOptionAdapter fileOptionAdapter = mobileMovieDetailFragment.filesAdapter;
            if (fileOptionAdapter != null) {
                // Passing null clears the selection, so the row that was waiting for its link
                // stops showing the spinner.
                fileOptionAdapter.setSelectedId(null);
            }
            View view = mobileMovieDetailFragment.filesLoading;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("filesLoading");
                throw null;
            }
            view.setVisibility(View.GONE);
            TextView textView = mobileMovieDetailFragment.filesEmpty;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("filesEmpty");
                throw null;
            }
            // The list's own visibility is left unchanged, so rows shown earlier stay visible
            // beside the message.
            textView.setText(str);
            View view2 = mobileMovieDetailFragment.filesEmpty;
            if (view2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("filesEmpty");
                throw null;
            }
            view2.setVisibility(View.VISIBLE);
        }
        return Unit.INSTANCE;
    }
}
