/*
 * Binds VodItem cards in a RecyclerView ListAdapter. Its DiffUtil callback matches items by id and
 * compares the displayed fields. Ratings and enriched poster URLs live in maps keyed by item id
 * that are replaced from outside. updateRatings notifies only the rows whose rating entry changed,
 * with a rating_changed payload. The payload-aware bind updates just the rating overlay, favourite
 * icon or poster for the known payloads and falls back to a full bind otherwise. Card clicks are
 * routed through ClickDispatcher with this adapter and the bound item.
 */
package app.vod;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrenix.mobile.R;
import com.elrenix.mobile.data.models.EnrichedRating;
import com.elrenix.mobile.data.models.VodItem;

import app.session.FavoritesManager;
import app.session.ImageUrls;
import app.session.RatingFormatter;
import home.ClickDispatcher;

import java.util.List;
import java.util.Map;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.text.StringsKt;
import kotlin.collections.MapsKt;

public final class VodCardAdapter extends androidx.recyclerview.widget.ListAdapter {
    /**
     * areItemsTheSame compares ids only. areContentsTheSame also compares name, year, genres,
     * added date, server date label, both ratings, the series flag, poster and screenshot URI, so
     * a change in any of them rebinds the row.
     */
    public static final androidx.recyclerview.widget.DiffUtil.ItemCallback diffCallback = new androidx.recyclerview.widget.DiffUtil.ItemCallback() {
        @Override
        public final boolean areContentsTheSame(Object o, Object o1) {
            VodItem vodItem = (VodItem) o;
            VodItem vodItem2 = (VodItem) o1;
            return Intrinsics.areEqual(vodItem.getId(), vodItem2.getId()) && Intrinsics.areEqual(vodItem.getName(), vodItem2.getName()) && Intrinsics.areEqual(vodItem.getYear(), vodItem2.getYear()) && Intrinsics.areEqual(vodItem.getGenresStr(), vodItem2.getGenresStr()) && Intrinsics.areEqual(vodItem.getAddedDate(), vodItem2.getAddedDate()) && Intrinsics.areEqual(vodItem.getServerDateLabel(), vodItem2.getServerDateLabel()) && Intrinsics.areEqual(vodItem.getRatingImdb(), vodItem2.getRatingImdb()) && Intrinsics.areEqual(vodItem.getRatingKinopoisk(), vodItem2.getRatingKinopoisk()) && vodItem.isSeries() == vodItem2.isSeries() && Intrinsics.areEqual(vodItem.getPoster(), vodItem2.getPoster()) && Intrinsics.areEqual(vodItem.getScreenshotUri(), vodItem2.getScreenshotUri());
        }

        @Override
        public final boolean areItemsTheSame(Object o, Object o1) {
            VodItem vodItem = (VodItem) o;
            VodItem vodItem2 = (VodItem) o1;
            return Intrinsics.areEqual(vodItem.getId(), vodItem2.getId());
        }
    };
    /**
     * favorites may stay null. In that case no card shows the favourite icon.
     */
    public FavoritesManager favorites;
    public final Function1<VodItem, Unit> onItemClick;
    /**
     * Both maps start empty, so lookups return null before any data is set instead of failing.
     */
    public Map<String, EnrichedRating> ratings;
    /**
     * An entry here takes priority over the item's own screenshot and poster when a card picks its
     * image.
     */
    public Map<String, String> posterUrls;

    public VodCardAdapter(VodItemClickHandler onItemClick) {
        super(diffCallback);
        this.onItemClick = onItemClick;
        this.ratings = MapsKt.emptyMap();
        this.posterUrls = MapsKt.emptyMap();
    }

    public final void updateRatings(Map<String, EnrichedRating> ratings) {
        Intrinsics.checkNotNullParameter(ratings, "ratings");
        // The previous map is kept so that each row can compare its old entry with its new one.
        Map<String, EnrichedRating> map = this.ratings;
        this.ratings = ratings;
        // With no rows there is nothing to notify, but the new map is already stored for later
        // binds.
        if (getItemCount() == 0) {
            return;
        }
        List<VodItem> currentList = getCurrentList();
        Intrinsics.checkNotNullExpressionValue(currentList, "getCurrentList(...)");
        int i = 0;
        for (VodItem vodItem : currentList) {
            String id = vodItem.getId();
            // Rows are notified only when their id's entry differs by equals. For example, if only
            // item B gains a rating, only B's position gets the payload. A missing entry on both
            // sides counts as equal.
            if (!Intrinsics.areEqual(map.get(id), ratings.get(id))) {
                notifyItemChanged(i, "rating_changed");
            }
            i++;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every row is inflated from the same card layout. The view type argument is not used.
        View view = app.network.TextFormatHelper.inflateLayout("parent", viewGroup, R.layout.item_vod_card_mobile, viewGroup, false);
        Intrinsics.checkNotNull(view);
        return new VodCardViewHolder(view);
    }

    public final void onBindViewHolder(VodCardViewHolder vodCardViewHolder, int i) {
        Intrinsics.checkNotNullParameter(vodCardViewHolder, "holder");
        Object item = getItem(i);
        Intrinsics.checkNotNullExpressionValue(item, "getItem(...)");
        VodItem vodItem = (VodItem) item;
        vodCardViewHolder.title.setText(vodItem.getName());
        // Image choice order: the posterUrls entry for the id, then the resolved screenshot URI if
        // it is not blank, then the resolved poster if it is not blank, and otherwise no image.
        String imageUrl = this.posterUrls.get(vodItem.getId());
        if (imageUrl == null) {
            if (!StringsKt.isBlank(vodItem.getScreenshotUri())) {
                imageUrl = ImageUrls.resolveUrl(vodItem.getScreenshotUri());
            } else {
                String poster = vodItem.getPoster();
                if (poster == null || StringsKt.isBlank(poster)) {
                    imageUrl = null;
                } else {
                    imageUrl = ImageUrls.resolveUrl(vodItem.getPoster());
                }
            }
        }
        ImageView posterView = vodCardViewHolder.poster;
        // Coil loads the image at 240x360 with a crossfade and rounds only the two top corners by
        // 8. The panel background colour is shown while loading and on error.
        if (imageUrl != null) {
            coil.ImageLoader imageLoader = coil.Coil.imageLoader(posterView.getContext());
            coil.request.ImageRequest.Builder requestBuilder = new coil.request.ImageRequest.Builder(posterView.getContext());
            requestBuilder.data(imageUrl);
            requestBuilder.target(posterView);
            requestBuilder.crossfade(true);
            requestBuilder.size(240, 360);
            requestBuilder.placeholder(R.color.panel_background);
            requestBuilder.error(R.color.panel_background);
            requestBuilder.transformations(new coil.transform.RoundedCornersTransformation(8.0f, 8.0f, 0.0f, 0.0f));
            imageLoader.enqueue(requestBuilder.build());
        } else {
            // Without a URL, the background colour is set directly. This also replaces an image
            // left over on a recycled holder.
            posterView.setImageResource(R.color.panel_background);
        }
        // RatingFormatter combines the item's IMDb and Kinopoisk values with the enriched entry. A
        // null result hides the overlay.
        RatingFormatter.RatingText ratingText = RatingFormatter.format(vodItem.getRatingImdb(), vodItem.getRatingKinopoisk(), this.ratings.get(vodItem.getId()));
        LinearLayout ratingOverlay = vodCardViewHolder.ratingOverlay;
        if (ratingText != null) {
            vodCardViewHolder.ratingText.setText(ratingText.text);
            ratingOverlay.setVisibility(View.VISIBLE);
        } else {
            ratingOverlay.setVisibility(View.GONE);
        }
        FavoritesManager favoritesManager = this.favorites;
        // The icon is visible only when favorites is set and reports this id as a favourite.
        vodCardViewHolder.favoriteIcon.setVisibility((favoritesManager == null || !favoritesManager.isFavorite(vodItem.getId())) ? View.GONE : View.VISIBLE);
        // A new listener is attached on each bind, so the click carries the item currently bound
        // to this holder rather than an earlier one.
        vodCardViewHolder.itemView.setOnClickListener(new ClickDispatcher(this, 5, vodItem));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        onBindViewHolder((VodCardViewHolder) viewHolder, i);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List list) {
        VodCardViewHolder vodCardViewHolder = (VodCardViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(vodCardViewHolder, "holder");
        Intrinsics.checkNotNullParameter(list, "payloads");
        // Payloads can arrive together. Rating and favourite updates both run in one pass before
        // the poster check.
        if (list.contains("rating_changed")) {
            Object item = getItem(i);
            Intrinsics.checkNotNullExpressionValue(item, "getItem(...)");
            VodItem vodItem = (VodItem) item;
            RatingFormatter.RatingText ratingText = RatingFormatter.format(vodItem.getRatingImdb(), vodItem.getRatingKinopoisk(), this.ratings.get(vodItem.getId()));
            LinearLayout ratingOverlay = vodCardViewHolder.ratingOverlay;
            if (ratingText != null) {
                vodCardViewHolder.ratingText.setText(ratingText.text);
                ratingOverlay.setVisibility(View.VISIBLE);
            } else {
                ratingOverlay.setVisibility(View.GONE);
            }
        }
        if (list.contains("favorite_changed")) {
            Object item2 = getItem(i);
            Intrinsics.checkNotNullExpressionValue(item2, "getItem(...)");
            VodItem vodItem2 = (VodItem) item2;
            FavoritesManager favoritesManager = this.favorites;
            vodCardViewHolder.favoriteIcon.setVisibility((favoritesManager == null || !favoritesManager.isFavorite(vodItem2.getId())) ? View.GONE : View.VISIBLE);
        }
        // poster_changed returns right after updating the image, so no full bind happens whenever
        // it is present.
        if (list.contains("poster_changed")) {
            Object item3 = getItem(i);
            Intrinsics.checkNotNullExpressionValue(item3, "getItem(...)");
            VodItem vodItem3 = (VodItem) item3;
            String imageUrl = this.posterUrls.get(vodItem3.getId());
            if (imageUrl == null) {
                if (!StringsKt.isBlank(vodItem3.getScreenshotUri())) {
                    imageUrl = ImageUrls.resolveUrl(vodItem3.getScreenshotUri());
                } else {
                    String poster = vodItem3.getPoster();
                    if (poster == null || StringsKt.isBlank(poster)) {
                        imageUrl = null;
                    } else {
                        imageUrl = ImageUrls.resolveUrl(vodItem3.getPoster());
                    }
                }
            }
            ImageView posterView = vodCardViewHolder.poster;
            if (imageUrl != null) {
                coil.ImageLoader imageLoader = coil.Coil.imageLoader(posterView.getContext());
                coil.request.ImageRequest.Builder requestBuilder = new coil.request.ImageRequest.Builder(posterView.getContext());
                requestBuilder.data(imageUrl);
                requestBuilder.target(posterView);
                requestBuilder.crossfade(true);
                requestBuilder.size(240, 360);
                requestBuilder.placeholder(R.color.panel_background);
                requestBuilder.error(R.color.panel_background);
                requestBuilder.transformations(new coil.transform.RoundedCornersTransformation(8.0f, 8.0f, 0.0f, 0.0f));
                imageLoader.enqueue(requestBuilder.build());
                return;
            }
            posterView.setImageResource(R.color.panel_background);
            return;
        }
        // An empty payload list, or one with only unknown payloads, leads to a full bind. Rating
        // or favourite payloads stop after their partial updates.
        if (!list.contains("rating_changed") && !list.contains("favorite_changed")) {
            onBindViewHolder(vodCardViewHolder, i);
        }
    }

    /**
     * Holds the five views of a card, looked up once. Each id must exist in the inflated layout,
     * or the not-null check throws on creation.
     */
    public final class VodCardViewHolder extends RecyclerView.ViewHolder {
        public static final int $stable = 0;
        public static final int viewType = 0;
        public final ImageView poster;
        public final TextView title;
        public final LinearLayout ratingOverlay;
        public final TextView ratingText;
        public final ImageView favoriteIcon;

        public VodCardViewHolder(View view) {
            super(view);
            View viewFindViewById = view.findViewById(R.id.vod_poster);
            Intrinsics.checkNotNullExpressionValue(viewFindViewById, "findViewById(...)");
            this.poster = (ImageView) viewFindViewById;
            View viewFindViewById2 = view.findViewById(R.id.vod_title);
            Intrinsics.checkNotNullExpressionValue(viewFindViewById2, "findViewById(...)");
            this.title = (TextView) viewFindViewById2;
            View viewFindViewById3 = view.findViewById(R.id.rating_overlay);
            Intrinsics.checkNotNullExpressionValue(viewFindViewById3, "findViewById(...)");
            this.ratingOverlay = (LinearLayout) viewFindViewById3;
            View viewFindViewById4 = view.findViewById(R.id.rating_text);
            Intrinsics.checkNotNullExpressionValue(viewFindViewById4, "findViewById(...)");
            this.ratingText = (TextView) viewFindViewById4;
            View viewFindViewById5 = view.findViewById(R.id.favorite_icon);
            Intrinsics.checkNotNullExpressionValue(viewFindViewById5, "findViewById(...)");
            this.favoriteIcon = (ImageView) viewFindViewById5;
        }
    }
}
