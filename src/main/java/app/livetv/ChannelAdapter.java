/*
 * Shows the channel list as diffed Channel rows, each with a number, a name, a logo loaded through
 * Coil and a selected state. ListAdapter works out updates with ChannelDiffCallback. The
 * highlighted channel is kept as an id in selectedId. setSelectedChannel notifies only the old and
 * new rows with a selection_state payload, and the three-argument onBindViewHolder applies that
 * payload without a full rebind. The tap handler passed to the constructor is stored in both
 * callback fields.
 */
package app.livetv;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.beldatix.DispatchingClickListener;
import app.network.ApiAuthenticator;
import app.network.TextFormatHelper;
import app.session.ActivationPreferences;
import app.session.ImageUrls;

import com.elrenix.mobile.R;
import com.elrenix.mobile.data.models.Channel;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import timber.log.Timber;
import kotlin.text.StringsKt;
import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;

public final class ChannelAdapter extends ListAdapter {
    public final Function1<Channel, Unit> onChannelTap;
    /** The tap handler and the item lookup under the names the row click listener uses. */
    public final Function1<Channel, Unit> onChannelClick;
    /**
     * Id of the highlighted channel, or null for none; every bind compares the row's channel id
     * against it.
     */
    public String selectedId;

    /**
     * Looks up the four row views once per holder from item_channel_mobile, so binding does no
     * view searches; a missing id fails the not-null check when the holder is created.
     */
    public static final class ChannelViewHolder extends RecyclerView.ViewHolder {
        public final TextView channelNumber;
        public final TextView channelName;
        public final TextView channelEpg;
        public final ImageView channelLogo;

        public ChannelViewHolder(View view) {
            super(view);
            View viewFindViewById = view.findViewById(R.id.channel_number);
            Intrinsics.checkNotNullExpressionValue(viewFindViewById, "findViewById(...)");
            this.channelNumber = (TextView) viewFindViewById;
            View viewFindViewById2 = view.findViewById(R.id.channel_name);
            Intrinsics.checkNotNullExpressionValue(viewFindViewById2, "findViewById(...)");
            this.channelName = (TextView) viewFindViewById2;
            View viewFindViewById3 = view.findViewById(R.id.channel_epg);
            Intrinsics.checkNotNullExpressionValue(viewFindViewById3, "findViewById(...)");
            this.channelEpg = (TextView) viewFindViewById3;
            View viewFindViewById4 = view.findViewById(R.id.channel_logo);
            Intrinsics.checkNotNullExpressionValue(viewFindViewById4, "findViewById(...)");
            this.channelLogo = (ImageView) viewFindViewById4;
        }
    }

    /**
     * Row identity is the channel id, so a channel whose fields change keeps its row and is only
     * rebound, while a new id counts as an insert.
     */
    public static final class ChannelDiffCallback extends DiffUtil.ItemCallback {
        @Override
        public final boolean areContentsTheSame(Object obj, Object obj2) {
            return Intrinsics.areEqual((Channel) obj, (Channel) obj2);
        }

        @Override
        public final boolean areItemsTheSame(Object obj, Object obj2) {
            Channel channel = (Channel) obj;
            Channel channel2 = (Channel) obj2;
            return Intrinsics.areEqual(channel.getId(), channel2.getId());
        }
    }

    public ChannelAdapter(ChannelTapHandler channelTapHandler) {
        super(new ChannelDiffCallback());
        this.onChannelTap = channelTapHandler;
        this.onChannelClick = channelTapHandler;
    }

    public final Object e(int position) {
        return getItem(position);
    }

    /**
     * Linear search of the current list by channel id; returns the first matching position, or -1
     * when the id is null or not found.
     */
    public final int indexOfChannel(String str) {
        if (str == null) {
            return -1;
        }
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            if (Intrinsics.areEqual(((Channel) getItem(i)).getId(), str)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Does nothing when the id is unchanged, which also covers null to null. Example: moving from
     * id a at position 2 to id b at position 5 notifies rows 2 and 5; an id that is not in the
     * list gives -1 and that row is skipped, but selectedId is still updated.
     */
    public final void setSelectedChannel(String str) {
        if (Intrinsics.areEqual(this.selectedId, str)) {
            return;
        }
        // Both positions are looked up before selectedId is overwritten, because the old row can
        // only be found from the old id.
        int iIndexOfChannel = indexOfChannel(this.selectedId);
        int iIndexOfChannel2 = indexOfChannel(str);
        this.selectedId = str;
        // Rebind only the selection state of the old and new rows
        if (iIndexOfChannel != -1) {
            notifyItemChanged(iIndexOfChannel, "selection_state");
        }
        if (iIndexOfChannel2 != -1) {
            notifyItemChanged(iIndexOfChannel2, "selection_state");
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        String concat;
        ChannelViewHolder channelViewHolder = (ChannelViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(channelViewHolder, "holder");
        Object item = getItem(i);
        Intrinsics.checkNotNull(item);
        Channel channel = (Channel) item;
        channelViewHolder.channelNumber.setText(String.valueOf(channel.getNumber()));
        channelViewHolder.channelName.setText(channel.getName());
        // The EPG line is hidden on every bind, so a recycled row never keeps one visible.
        channelViewHolder.channelEpg.setVisibility(View.GONE);
        String logo = channel.getLogo();
        // Relative logo paths are resolved against the image host or the logo base URL
        if (logo == null || logo.length() == 0) {
            logo = null;
        } else if (!StringsKt.startsWith(logo, "http://", false) && !StringsKt.startsWith(logo, "https://", false)) {
            if (StringsKt.startsWith(logo, "/", false)) {
                // Example: a logo of /logos/7.png is appended directly to baseImageUrl(), with no
                // extra slash.
                logo = TextFormatHelper.concat(ImageUrls.baseImageUrl(), logo);
            } else {
                // For a bare file name the base is chosen in this order: the stored logo_base_url,
                // then a base derived from the portal URL, then the built-in default. A warning is
                // logged when there is no URL provider.
                ActivationPreferences activationPreferences = ImageUrls.urlProvider;
                if (activationPreferences == null) {
                    Timber.w("UrlProvider not initialized, using default logo base URL");
                    concat = "http://portal.example/stalker_portal/misc/logos/320";
                } else {
                    String string = activationPreferences.getSecurePrefs().getString("logo_base_url", null);
                    if (string == null || string.length() == 0) {
                        String portalUrl = activationPreferences.getPortalUrl();
                        if (portalUrl == null || portalUrl.length() == 0) {
                            Timber.i("Using default logo base URL: http://portal.example/stalker_portal/misc/logos/320");
                            concat = "http://portal.example/stalker_portal/misc/logos/320";
                        } else {
                            // A trailing /stalker_portal is removed first, then trailing slashes.
                            // Example: a portal of <host>/stalker_portal gives
                            // <host>/stalker_portal/misc/logos/320. If nothing is left after
                            // trimming, the default is used.
                            String strTrimEnd = StringsKt.trimEnd(StringsKt.removeSuffix(portalUrl, "/stalker_portal"), new char[]{'/'});
                            if (strTrimEnd.length() > 0) {
                                concat = strTrimEnd.concat("/stalker_portal/misc/logos/320");
                                Timber.i(ApiAuthenticator.concat2("Using logo base URL derived from portal_url: ", concat));
                            } else {
                                Timber.i("Using default logo base URL: http://portal.example/stalker_portal/misc/logos/320");
                                concat = "http://portal.example/stalker_portal/misc/logos/320";
                            }
                        }
                    } else {
                        // Trailing slashes are trimmed so the join below adds exactly one.
                        concat = StringsKt.trimEnd(string, new char[]{'/'});
                    }
                }
                // Example: base .../logos/320 and logo 7.png give .../logos/320/7.png.
                logo = concat + "/" + logo;
            }
        }
        ImageView imageView = channelViewHolder.channelLogo;
        // The same icon serves as placeholder and error image, so a slow or failed load looks like
        // a channel with no logo.
        if (logo != null) {
            ImageLoader imageLoaderSingleton = Coil.imageLoader(imageView.getContext());
            ImageRequest.Builder imageRequestBuilder = new ImageRequest.Builder(imageView.getContext());
            imageRequestBuilder.data(logo);
            imageRequestBuilder.target(imageView);
            imageRequestBuilder.placeholder(R.drawable.ic_live_tv);
            imageRequestBuilder.error(R.drawable.ic_live_tv);
            imageRequestBuilder.crossfade(true);
            imageLoaderSingleton.enqueue(imageRequestBuilder.build());
        } else {
            // Setting the icon directly also replaces whatever logo the recycled row showed
            // before.
            imageView.setImageResource(R.drawable.ic_live_tv);
        }
        // A full bind also recomputes the highlight, so it stays in step with selectedId.
        channelViewHolder.itemView.setSelected(Intrinsics.areEqual(channel.getId(), this.selectedId));
        // A new listener is attached on every bind, built from this holder and this adapter rather
        // than from the bound channel.
        channelViewHolder.itemView.setOnClickListener(new DispatchingClickListener(channelViewHolder, 2, this));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = TextFormatHelper.inflateLayout("parent", viewGroup, R.layout.item_channel_mobile, viewGroup, false);
        Intrinsics.checkNotNull(view);
        return new ChannelViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List list) {
        ChannelViewHolder channelViewHolder = (ChannelViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(channelViewHolder, "holder");
        Intrinsics.checkNotNullParameter(list, "payloads");
        // A selection_state payload from setSelectedChannel only toggles the highlight and leaves
        // text and logo untouched; any other payload falls back to a full bind through the
        // superclass.
        if (list.contains("selection_state")) {
            channelViewHolder.itemView.setSelected(Intrinsics.areEqual(((Channel) getItem(i)).getId(), this.selectedId));
        } else {
            super.onBindViewHolder(channelViewHolder, i, list);
        }
    }
}
