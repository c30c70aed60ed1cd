package app.playback;

import android.widget.TextView;

/**
 * Posted by PlaybackTask on the first PLAYING: shows the video codec and the playback profile
 * label (for example "H.264 · AUTO") in the LibVLC player's codec label.
 */
public final class CodecLabelTask implements Runnable {
    public final LibVlcPlaybackFragment fragment;
    public final String codec;
    public final String profileLabel;

    public CodecLabelTask(LibVlcPlaybackFragment fragment, String codec, String profileLabel) {
        this.fragment = fragment;
        this.codec = codec;
        this.profileLabel = profileLabel;
    }

    @Override
    public final void run() {
        TextView label = this.fragment.codecLabelView;
        if (label != null) {
            label.setText(this.codec + " · " + this.profileLabel);
        }
    }
}
