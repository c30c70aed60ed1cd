/*
 * Observes whether an album should be visible and brings the fragment's back handling and album
 * view in line with it. As a one-argument Kotlin lambda, invoke casts its value to Boolean and
 * does nothing unless the fragment is added and has a view. It then enables the back callback only
 * for TRUE, and either shows the selected album or resets the album view. It returns
 * Unit.INSTANCE.
 */
package app.beldatix;

import android.view.View;

import com.elrenix.mobile.data.models.AudioAlbum;
import com.elrenix.mobile.ui.beldatix.MobileBeldaTixFragment;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class BeldaTixAlbumVisibilityObserver extends Lambda implements Function1 {
    public final MobileBeldaTixFragment fragment;

    public BeldaTixAlbumVisibilityObserver(final MobileBeldaTixFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(final Object o) {
        final Boolean albumVisible = (Boolean) o;
        final MobileBeldaTixFragment fragment = this.fragment;
        // Skips all work when the fragment is detached or has no view, so no view field is read
        // outside the view's lifetime.
        if(fragment.isAdded() && fragment.getView() != null) {
            androidx.activity.OnBackPressedCallback backCallback = fragment.backCallback;
            if(backCallback != null) {
                // setEnabled() gets true only for TRUE; null and false both pass false.
                backCallback.setEnabled(Intrinsics.areEqual(albumVisible, Boolean.TRUE));
            }
            if(Intrinsics.areEqual(albumVisible, Boolean.TRUE)) {
                AudioAlbum value = (AudioAlbum) fragment.getViewModel().selectedAlbum.getValue();
                // With no selected album, a TRUE value changes only the back callback.
                if(value != null) {
                    fragment.showAlbum(value);
                }
            } else {
                View view = fragment.trackListContainer;
                // A null trackListContainer throws UninitializedPropertyAccessException; the throw
                // null after it is never reached.
                if(view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("trackListContainer");
                    throw null;
                }
                // Reset runs only if the track list is showing or an album is still selected;
                // otherwise nothing happens.
                if(view.getVisibility() == View.VISIBLE || fragment.getViewModel().selectedAlbum.getValue() != null) {
                    fragment.resetAlbumView();
                }
            }
        }
        return Unit.INSTANCE;
    }
}
