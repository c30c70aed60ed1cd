/*
 * Host activity contract for the player menu; the click listeners cast the activity to it and call
 * seekBack or seekForward only after canSeekBack or canSeekForward returns true.
 */
package app.playback;

import com.elrenix.mobile.data.models.SubtitleFile;

import java.util.List;

public interface PlayerMenuHost {
    boolean canSeekBack();

    boolean canSeekForward();

    void dismissMenu();

    boolean isPlaying();

    void seekBack();

    void seekForward();

    void showTracks(String title, String detail, List<SubtitleFile> tracks);

    void hideTrackMenu();

    boolean isTrackMenuVisible();
}
