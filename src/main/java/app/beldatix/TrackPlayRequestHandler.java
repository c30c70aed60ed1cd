/*
 * Starts playback of a tapped track. On Android 13 and later it first requests the notification
 * permission if that permission has not been granted. It then asks the view model to play the
 * track within the selected album and navigates to the now-playing screen.
 */
package app.beldatix;

import android.os.Build;

import com.elrenix.mobile.data.models.AudioAlbum;
import com.elrenix.mobile.data.models.AudioTrack;
import com.elrenix.mobile.ui.beldatix.MobileBeldaTixFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

public final class TrackPlayRequestHandler extends Lambda implements Function1 {
    public final MobileBeldaTixFragment fragment;

    public TrackPlayRequestHandler(MobileBeldaTixFragment mobileBeldaTixFragment) {
        super(1);
        this.fragment = mobileBeldaTixFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        AudioTrack audioTrack = (AudioTrack) obj;
        Intrinsics.checkNotNullParameter(audioTrack, "track");
        int i = MobileBeldaTixFragment.INITIAL_STATE;
        MobileBeldaTixFragment mobileBeldaTixFragment = this.fragment;
        mobileBeldaTixFragment.getClass();
        // Ask for the notification permission on Android 13+ before starting playback
        if (Build.VERSION.SDK_INT >= 33 && androidx.core.content.ContextCompat.checkSelfPermission(mobileBeldaTixFragment.requireContext(), "android.permission.POST_NOTIFICATIONS") != 0) {
            // The request is not awaited, so playback and navigation go ahead whatever the user
            // answers; 4711 is the request code the result comes back with.
            androidx.core.app.ActivityCompat.requestPermissions(mobileBeldaTixFragment.requireActivity(), new String[]{"android.permission.POST_NOTIFICATIONS"}, 4711);
        }
        // The selected album is read at tap time and passed as it is, null included.
        mobileBeldaTixFragment.getViewModel().playTrack(audioTrack, (AudioAlbum) mobileBeldaTixFragment.getViewModel().selectedAlbum.getValue());
        mobileBeldaTixFragment.navigateToNowPlaying();
        return Unit.INSTANCE;
    }
}
