/*
 * Shows the activity's loading indicator when told loading is true and hides it when told false,
 * acting as a one-argument Kotlin function.
 */
package app.files.handlers;

import android.view.View;

import com.elrenix.mobile.ui.files.FileSelectionActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class LoadingVisibilityHandler extends Lambda<Unit> implements Function1<Boolean, Unit> {
    public final FileSelectionActivity activity;

    public LoadingVisibilityHandler(FileSelectionActivity fileSelectionActivity) {
        super(1);
        this.activity = fileSelectionActivity;
    }

    @Override // kotlin.jvm.functions.Function1
    public Unit invoke(Boolean loading) {
        onLoadingChanged(loading);
        return Unit.INSTANCE;
    }

    public final void onLoadingChanged(Boolean loading) {
        View view = this.activity.loadingIndicator;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loadingIndicator");
            throw null;
        }
        // A null Boolean throws here instead of being read as false.
        Intrinsics.checkNotNull(loading);
        // GONE rather than INVISIBLE takes the indicator out of layout, so it uses no space while
        // hidden.
        view.setVisibility(loading.booleanValue() ? View.VISIBLE : View.GONE);
    }
}
