/*
 * Handles a tap on a channel row and chooses between direct playback, preview and full screen. The
 * fragment first gets a chance to reject an unavailable channel. A stream command is then picked,
 * preferring the cached one in ChannelRepository. Without a preview controller,
 * PlaybackLinkCoroutine is launched on the view model, and ChannelUrlObserver opens the player
 * from streamUrl in that same mode. With a preview controller, tapping the channel already in
 * preview goes full screen; tapping another channel stops the old preview, moves the selection and
 * starts a preview of the new channel.
 */
package app.livetv;

import android.util.Log;
import android.widget.Toast;

import app.auth.ChannelRepository;
import app.network.ApiAuthenticator;
import app.network.TextFormatHelper;
import app.runner.ComparisonUtils;
import app.ui.main.ChannelViewModel;
import app.ui.main.PlaybackLinkCoroutine;

import com.elrenix.mobile.data.models.Channel;
import com.elrenix.mobile.data.models.ChannelGenre;
import com.elrenix.mobile.ui.livetv.MobileLiveTvFragment;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import timber.log.Timber;
import kotlin.text.StringsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ChannelTapHandler extends Lambda implements Function1 {
    public final MobileLiveTvFragment fragment;

    @Override
    public final Object invoke(Object obj) {
        Channel channel = (Channel)obj;
        Intrinsics.checkNotNullParameter(channel, "channel");
        Timber.Forest appLogger = Timber.Forest;
        appLogger.i(ApiAuthenticator.concat2("MobileLiveTvFragment: Channel tapped - ", channel.getName()));
        int i = MobileLiveTvFragment.$r8$clinit;
        MobileLiveTvFragment mobileLiveTvFragment = this.fragment;
        // When handleChannelUnavailable returns true for the preview context, the tap ends here
        // with no playback.
        if (!mobileLiveTvFragment.handleChannelUnavailable(channel, "preview")) {
            List<ChannelGenre> list = ChannelRepository.genres;
            String id = channel.getId();
            // Prefer a refreshed stream command over the one stored on the channel
            String streamCommand = ChannelRepository.ChannelCache.getStreamCommand(id);
            // With no cached command for this id, the channel's own streamCmd is used.
            if (streamCommand == null) {
                streamCommand = channel.getStreamCmd();
            }
            // A blank command from either source ends the tap with an error log and a short toast
            // instead of a playback attempt.
            if (StringsKt.isBlank(streamCommand)) {
                appLogger.e(TextFormatHelper.concat3("MobileLiveTvFragment: Channel ", channel.getName(), " has empty streamCmd"));
                Toast.makeText(mobileLiveTvFragment.requireContext(), "Channel unavailable. Please try another.", Toast.LENGTH_SHORT).show();
            } else {
                LiveTvPreviewController liveTvPreviewController = mobileLiveTvFragment.previewController;
                if (liveTvPreviewController == null) {
                    // The warning is logged only when the cache supplied a command that differs
                    // from the channel's stored one.
                    if (!Intrinsics.areEqual(streamCommand, channel.getStreamCmd())) {
                        Log.w("LiveTvFreshness", "livetv_url_refreshed channel=" + channel.getId());
                    }
                    // This branch records only the name; selectedChannel and the list highlight
                    // are left as they were.
                    mobileLiveTvFragment.selectedChannelName = channel.getName();
                    ChannelViewModel channelViewModel = mobileLiveTvFragment.channelViewModel;
                    if (channelViewModel != null) {
                        // The link lookup is launched as a coroutine, and this method returns
                        // straight away.
                        BuildersKt.launch(ComparisonUtils.viewModelScope(channelViewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PlaybackLinkCoroutine(channelViewModel, streamCommand, null));
                    } else {
                        // channelViewModel is a late-initialised property, so a tap before it is
                        // set throws UninitializedPropertyAccessException.
                        Intrinsics.throwUninitializedPropertyAccessException("channelViewModel");
                        throw null;
                    }
                } else {
                    Channel channel2 = mobileLiveTvFragment.selectedChannel;
                    // A second tap on the previewed channel opens it full screen
                    if (Intrinsics.areEqual(channel2 != null ? channel2.getId() : null, channel.getId())) {
                        mobileLiveTvFragment.playFullscreen(channel);
                    } else {
                        // The running preview is stopped and a placeholder shown before the new
                        // channel is recorded, so the old stream does not keep playing while the
                        // new one loads.
                        liveTvPreviewController.stop(true);
                        liveTvPreviewController.showPlaceholder();
                        // Updating selectedChannel here is what sends the next tap on this channel
                        // down the full-screen path above.
                        mobileLiveTvFragment.selectedChannel = channel;
                        mobileLiveTvFragment.selectedChannelName = channel.getName();
                        ChannelAdapter channelAdapter = mobileLiveTvFragment.channelAdapter;
                        if (channelAdapter == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("channelAdapter");
                            throw null;
                        }
                        channelAdapter.setSelectedChannel(channel.getId());
                        liveTvPreviewController.startLoading(channel.getId(), channel.getName());
                        ChannelViewModel channelViewModel2 = mobileLiveTvFragment.channelViewModel;
                        if (channelViewModel2 != null) {
                            // The view model is asked to play the channel in PREVIEW mode only
                            // after the controller has been put into its loading state for that
                            // channel.
                            channelViewModel2.playChannel(channel, ChannelViewModel.PlayMode.PREVIEW);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("channelViewModel");
                            throw null;
                        }
                    }
                }
            }
        }
        return Unit.INSTANCE;
    }

    public ChannelTapHandler(MobileLiveTvFragment mobileLiveTvFragment) {
        super(1);
        this.fragment = mobileLiveTvFragment;
    }
}
