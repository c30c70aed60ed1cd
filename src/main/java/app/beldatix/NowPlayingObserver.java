/*
 * Kotlin one-argument callback that takes the current track, which may be null. While the fragment
 * is added and has a view, it fills the mini-player's title, performer and cover, or resets its
 * progress when there is no track. It then marks the matching row in the track adapter. It shows
 * or hides the bottom sheet unless the user is dragging it or it is settling.
 */
package app.beldatix;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.elrenix.mobile.R;
import com.elrenix.mobile.data.models.AudioAlbum;
import com.elrenix.mobile.data.models.AudioTrack;
import com.elrenix.mobile.ui.beldatix.MobileBeldaTixFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Mirrors the current track onto the mini-player UI and the in-list
 * "now playing" indicator, then syncs the bottom sheet state.
 */
public final class NowPlayingObserver extends Lambda implements Function1 {
 public final MobileBeldaTixFragment fragment;
 public NowPlayingObserver(MobileBeldaTixFragment fragment) { super(1); this.fragment = fragment; }
 @Override public Object invoke(Object mo) { AudioTrack track = (AudioTrack) mo;
  if (!fragment.isAdded() || fragment.getView() == null) return Unit.INSTANCE; { {
   if (track != null) {
    fragment.miniPlayerTitle.setText(track.getName());
    String performer = track.getPerformerName();
    // An empty performer name falls back to the selected album's performer, then to an empty
    // string. The cover below falls back to the album cover the same way.
    if (performer.length() == 0) {
     AudioAlbum album = (AudioAlbum) fragment.getViewModel().selectedAlbum.getValue();
     performer = album != null ? album.getPerformerName() : "";
     if (performer == null) performer = "";
    }
    fragment.miniPlayerArtist.setText(performer);

    String cover = track.getFullCoverUrl();
    if (cover == null) {
     AudioAlbum album = (AudioAlbum) fragment.getViewModel().selectedAlbum.getValue();
     cover = album != null ? album.getFullCoverUrl() : null;
    }
    if (cover != null) {
     coil.ImageLoader imageLoader = coil.Coil.imageLoader(fragment.miniPlayerCover.getContext());
     coil.request.ImageRequest.Builder builder = new coil.request.ImageRequest.Builder(fragment.miniPlayerCover.getContext());
     builder.data(cover);
     builder.target(fragment.miniPlayerCover);
     builder.placeholder(R.drawable.ic_music_note);
     builder.error(R.drawable.ic_music_note);
     builder.crossfade(true);
     // Image requests use Coil; the cover is drawn with 8-pixel rounded corners, and the
     // music-note icon is used both while loading and on failure.
     builder.transformations(new coil.transform.RoundedCornersTransformation(8.0f, 8.0f, 8.0f, 8.0f));
     imageLoader.enqueue(builder.build());
    } else {
     fragment.miniPlayerCover.setImageResource(R.drawable.ic_music_note);
    }
   } else {
    // With no track, only the progress bar is reset; the title, artist and cover keep their last
    // values.
    fragment.miniPlayerProgress.setProgress(0);
   }

   fragment.trackAdapter.setPlayingId(track != null ? track.getId() : null);

   BottomSheetBehavior<?> behavior = fragment.bottomSheetBehavior;
   if (behavior != null) {
    int state = behavior.getState();
    // BottomSheetBehavior states 1 and 2 are dragging and settling, which are left alone. A hidden
    // sheet (5) is collapsed (4) when a track exists, and the sheet is hidden when the track is
    // null. Expanded or collapsed sheets with a track stay as they are.
    if (state != 1 && state != 2) {
     if (track != null && state == 5) {
      behavior.setState(4);
     } else if (track == null) {
      behavior.setState(5);
     }
    }
   }
  }
  return Unit.INSTANCE; } }
}
