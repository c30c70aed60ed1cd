/*
 * Runs one of three player tasks on a LibVlcPlaybackFragment, chosen by kind. Kind 0 hands off to
 * onDeferredTask. Kind 1 is a live-TV retry: it fails when the current channel is flagged as
 * removed, and otherwise reloads through switchMediaUrl with a fresh stream URL or the last
 * videoUrl. Any other kind runs when playback starts or resumes. On the first call only, it sets
 * up the codec label, track menus, sync delays, external subtitles and the resume seek; on every
 * call, it marks the fragment as playing and restarts progress updates.
 */
package app.playback;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elrenix.mobile.R;
import com.elrenix.mobile.data.models.ChannelGenre;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;

import app.auth.ChannelRepository;
import app.session.PlaybackPositionManager;
import app.session.PlaybackProfiles;
import app.session.SettingsPreferences;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;
import timber.log.Timber;
import kotlin.text.StringsKt;

public final class PlaybackTask implements Runnable {
    public final int kind;
    public final LibVlcPlaybackFragment fragment;
    public PlaybackTask(LibVlcPlaybackFragment fragment, int kind) { this.kind = kind; this.fragment = fragment; }

    @Override
    public final void run() {
        // Holds a fresh http(s) stream URL found for the live channel in the retry branch, and
        // stays null when none is found.
        String url = null;
        switch (kind) {
        case 0: {
            boolean flag = LibVlcPlaybackFragment.DEBUG;
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            fragment.onDeferredTask();
            break;
        }
        case 1: {
            boolean flag = LibVlcPlaybackFragment.DEBUG;
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            // The retry does nothing for non-live media: there is no reload and no state change.
            if (fragment.isLiveTv) {
                ArrayList<String> channelList = fragment.channelIds;
                // getOrNull returns null when channelIndex is outside the list, so an empty or
                // stale list skips the removed-channel check instead of throwing.
                String channel = CollectionsKt.getOrNull(channelList, fragment.channelIndex);
                // Leaving this labeled block with break attempt skips the reload and reaches the
                // FAILED state below. A successful reload instead uses a plain break, which leaves
                // the whole switch and never sets FAILED.
                attempt: {
                    if (channel != null) {
                        List<ChannelGenre> genres = ChannelRepository.genres;
                        // A true answer from isChannelCached is treated as the channel being
                        // removed: the status text shows the unavailable message and the retry
                        // button is disabled.
                        if (ChannelRepository.ChannelCache.isChannelCached(channel)) {
                            Log.w("ShowBoxLiveTv", "livetv_channel_removed channel=" + channel + " path=selfheal");
                            TextView statusText = fragment.liveStatusText;
                            if (statusText != null) {
                                statusText.setText(fragment.getString(R.string.livetv_channel_unavailable));
                            }
                            View retryButton = fragment.liveRetryButton;
                            if (retryButton == null) {
                                break attempt;
                            }
                            retryButton.setEnabled(false);
                            break attempt;
                        }
                    }
                    MediaPlayer player = fragment.mediaPlayer;
                    ArrayList<String> channelListRetry = fragment.channelIds;
                    // The channel is read again from the same list and index, so null here means
                    // there is no channel at that index.
                    String currentChannel = CollectionsKt.getOrNull(channelListRetry, fragment.channelIndex);
                    // Prefer a fresh http(s) stream URL for the channel over the last one used
                    if (currentChannel != null) {
                        List<ChannelGenre> genres = ChannelRepository.genres;
                        String streamUrl = ChannelRepository.ChannelCache.getStreamCommand(currentChannel);
                        if (streamUrl != null && (StringsKt.startsWith(streamUrl, "http://", false) || StringsKt.startsWith(streamUrl, "https://", false))) {
                            url = streamUrl;
                        }
                    }
                    String resolvedUrl;
                    if (url == null) {
                        resolvedUrl = fragment.videoUrl;
                    } else {
                        resolvedUrl = url;
                    }
                    // A reload needs both a player and a URL. If either is null, the retry is
                    // logged as skipped and the state becomes FAILED.
                    if (player != null && resolvedUrl != null) {
                        // videoUrl is replaced only when the fresh URL differs, so later retries
                        // start from the newest URL.
                        if (url != null && !Intrinsics.areEqual(url, fragment.videoUrl)) {
                            fragment.videoUrl = url;
                            ArrayList channelListRefresh = fragment.channelIds;
                            Log.w("LiveTvFreshness", "livetv_url_refreshed channel=" + CollectionsKt.getOrNull(channelListRefresh, fragment.channelIndex));
                        }
                        Timber.i("LibVlcPlaybackFragment: attemptRetry #" + fragment.retryCount + " via switchMediaUrl");
                        fragment.switchMediaUrl(resolvedUrl);
                        break;
                    }
                    Timber.w("LibVlcPlaybackFragment: attemptRetry skipped — player=" + player + " url="
                            + resolvedUrl);
                }
                fragment.setPlayerState(LibVlcPlaybackFragment.PlayerState.FAILED);
            }
            break;
        }
        default: {
            boolean flag = LibVlcPlaybackFragment.DEBUG;
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            // For live TV a start also sets the PLAYING state, which the stall watchdog requires
            // before it keeps checking.
            if (fragment.isLiveTv) {
                fragment.setPlayerState(LibVlcPlaybackFragment.PlayerState.PLAYING);
            }
            boolean wasStarted = fragment.playbackStarted;
            Handler handler = fragment.uiHandler;
            // The setup below runs once per playback. playbackStarted is set first, so later
            // resume events go straight to the shared steps at the end.
            if (!wasStarted) {
                fragment.playbackStarted = true;
                fragment.onPlaybackStarted();
                Media media = fragment.media;
                if (media != null) {
                    // The label sits in a Ref holder and starts as "Video". That value is kept
                    // when no track matches, when the codec string is empty, or when reading
                    // tracks throws.
                    Ref.ObjectRef<String> codecRef = new Ref.ObjectRef<>();
                    String codecName = "Video";
                    codecRef.element = "Video";
                    try {
                        // Map the first video track's codec to a short display name
                        int trackCount = media.getTrackCount();
                        for (int i = 0; i < trackCount; i++) {
                            IMedia.Track track = media.getTrack(i);
                            // Stops at the first track of type 1. Matching ignores case and checks
                            // HEVC, H.264, VP9, VP8, AV1, MPEG4 and MPEG2 in that order, so a
                            // codec matching several groups gets the earliest; "h264" gives
                            // "H.264".
                            if (track != null && track.type == 1) {
                                String codec = track.codec;
                                if (codec == null) {
                                    codec = "";
                                }
                                if (!StringsKt.contains(codec, "hevc", true) && !StringsKt.contains(codec, "h265", true)
                                        && !StringsKt.contains(codec, "hev1", true)) {
                                    if (!StringsKt.contains(codec, "h264", true) && !StringsKt.contains(codec, "avc1", true)
                                            && !StringsKt.contains(codec, "avc", true)) {
                                        if (StringsKt.contains(codec, "vp9", true)) {
                                            codecName = "VP9";
                                        } else if (StringsKt.contains(codec, "vp8", true)) {
                                            codecName = "VP8";
                                        } else if (!StringsKt.contains(codec, "av1", true)
                                                && !StringsKt.contains(codec, "av01", true)) {
                                            if (StringsKt.contains(codec, "mpeg4", true)) {
                                                codecName = "MPEG4";
                                            } else if (StringsKt.contains(codec, "mpeg2", true)) {
                                                codecName = "MPEG2";
                                            } else if (codec.length() > 0) {
                                                // Any other non-empty codec is upper-cased with the
                                                // root locale and cut to 8 characters, so "theora"
                                                // becomes "THEORA" and a ten-character name keeps
                                                // its first eight.
                                                String upper = codec.toUpperCase(Locale.ROOT);
                                                Intrinsics.checkNotNullExpressionValue(upper, "toUpperCase(...)");
                                                codecName = StringsKt.take(upper, 8);
                                            }
                                        } else {
                                            codecName = "AV1";
                                        }
                                    } else {
                                        codecName = "H.264";
                                    }
                                } else {
                                    codecName = "HEVC";
                                }
                                codecRef.element = codecName;
                                Timber.i("LibVlcPlaybackFragment: Video codec detected: " + codec + " -> "
                                        + codecName);
                                break;
                            }
                        }
                    } catch (Exception exception) {
                        // A failure while reading tracks is only logged. The label posted below is
                        // whatever was set before the failure, normally "Video".
                        Timber.e(exception, "Error getting video codec info");
                    }
                    PlaybackProfiles.Profile selectedTrack = fragment.selectedProfile;
                    String label;
                    // With no selected profile, or one whose label is null, the profile label
                    // passed on is AUTO.
                    if (selectedTrack == null || (label = selectedTrack.label) == null) {
                        label = "AUTO";
                    }
                    // Posted to the handler rather than run here, carrying the codec label and the
                    // profile label.
                    handler.post(new CodecLabelTask(fragment, codecRef.element, label));
                }
                fragment.updateTrackMenus();
                SettingsPreferences settings = fragment.settingsPreferences;
                if (settings == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("settingsPreferences");
                    throw null;
                }
                // The stored audio delay is clamped to -1000..1000 ms, so a stored 1500 applies as
                // 1000 and -2000 as -1000. Zero means no delay and skips the apply call.
                int audioSyncDelay = RangesKt.coerceIn(settings.prefs.getInt("audio_sync_delay_ms", 0), -1000, 1000);
                if (audioSyncDelay != 0) {
                    fragment.audioDelayMs = audioSyncDelay;
                    fragment.applyAudioDelay(audioSyncDelay);
                }
                SettingsPreferences delaySettings = fragment.settingsPreferences;
                if (delaySettings == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("settingsPreferences");
                    throw null;
                }
                // The subtitle delay is used as returned, with no clamp here; zero likewise skips
                // applying it.
                int subtitleSyncDelay = delaySettings.getSubtitleSyncDelayMs();
                if (subtitleSyncDelay != 0) {
                    fragment.subtitleDelayMs = subtitleSyncDelay;
                    fragment.applySubtitleDelay(subtitleSyncDelay);
                }
                // Subtitles are fetched only when external ones are listed, none are loaded yet,
                // and the fragment still has its view.
                if (!fragment.externalSubtitles.isEmpty() && fragment.loadedSubtitles.isEmpty() && fragment.getView() != null) {
                    if (fragment.externalSubtitles.isEmpty()) {
                        Timber.i("LibVlcPlaybackFragment: No external subtitles to load");
                    } else {
                        Timber.i("LibVlcPlaybackFragment: Starting download of " + fragment.externalSubtitles.size() + " external subtitles");
                        int trackId = fragment.subtitleRequestId;
                        fragment.startSubtitleDownload(trackId);
                    }
                }
                // The saved-position seek happens at most once. resumeHandled is set only when the
                // saved position is positive, so a saved 0 leaves it false and no seek is made.
                if (!fragment.resumeHandled) {
                    long savedPosition = fragment.resumePositionMs;
                    if (savedPosition > 0L) {
                        fragment.resumeHandled = true;
                        if (fragment.playbackPositionManager == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("playbackPositionManager");
                            throw null;
                        }
                        String timeText = PlaybackPositionManager.formatTime(savedPosition);
                        Timber.i("LibVlcPlaybackFragment: Resuming from ".concat(timeText));
                        MediaPlayer player = fragment.mediaPlayer;
                        if (player != null) {
                            // Seeks to the saved position, then shows a message with the formatted
                            // time and brings up the controls.
                            player.setTime(fragment.resumePositionMs);
                        }
                        fragment.showMessage("Resuming from ".concat(timeText));
                        fragment.showControls();
                    }
                }
            }
            // These steps run on every start or resume, not only the first.
            fragment.isPlaying = true;
            fragment.setKeepScreenOn(true);
            fragment.updatePlayPauseButton();
            Runnable pendingUpdate = fragment.progressUpdater;
            // Removing before posting keeps at most one progressUpdater queued, so repeated starts
            // do not stack update loops.
            handler.removeCallbacks(pendingUpdate);
            handler.post(pendingUpdate);
            // A show that was deferred until playback began is performed once, and the flag is
            // cleared.
            if (fragment.showControlsPending) {
                fragment.showControlsPending = false;
                fragment.showControls();
            }
            break;
        }
        }
    }
}
