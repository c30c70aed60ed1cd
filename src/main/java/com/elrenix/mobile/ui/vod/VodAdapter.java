/*
 * Feeds a RecyclerView a mixed list of section headers and VOD rows, using VOD_DIFF_CALLBACK so a
 * submitted list rebinds only rows whose entries changed. Rows read ratings, imageUris and
 * favoriteRepository from the adapter when they bind, not from the entries. Assigning those fields
 * therefore changes nothing on screen until rows rebind; updateRatings handles that itself by
 * posting "rating_changed" payloads. The payload overload of onBindViewHolder sends each payload
 * key to a narrow rebind of one view and falls back to RowViewHolder.bind otherwise. bindDateLabel
 * turns a server label, an added date or a year into a colored pill with an accessibility
 * description.
 */
package com.elrenix.mobile.ui.vod;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ListAdapter;

import com.elrenix.mobile.R;
import com.elrenix.mobile.data.models.EnrichedRating;
import com.elrenix.mobile.data.models.VodItem;

import app.beldatix.DispatchingClickListener;

import app.session.DateLabelUtils;
import session.DateLevel;
import app.session.FavoritesManager;
import app.session.ImageUrls;
import app.session.RatingFormatter;

import app.vod.VodItemClickHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import timber.log.Timber;
import kotlin.text.StringsKt;
import kotlin.collections.MapsKt;
import kotlin.Pair;

public final class VodAdapter extends ListAdapter<VodListEntry, RecyclerView.ViewHolder> {
    /**
     * areItemsTheSame pairs old and new entries by key(). areContentsTheSame then decides whether
     * a matched pair needs rebinding, and getChangePayload narrows that rebind when only the pill
     * flag flipped.
     */
    public static final androidx.recyclerview.widget.DiffUtil.ItemCallback VOD_DIFF_CALLBACK = new androidx.recyclerview.widget.DiffUtil.ItemCallback() {
        @Override
        public final boolean areContentsTheSame(Object vodListEntry, Object vodListEntry2) {
            boolean areEqual;
            VodListEntry vodListEntry3 = (VodListEntry) vodListEntry;
            VodListEntry vodListEntry4 = (VodListEntry) vodListEntry2;
            if (vodListEntry3 instanceof VodListEntry.HeaderEntry && vodListEntry4 instanceof VodListEntry.HeaderEntry) {
                // Headers count as equal by label alone.
                areEqual = Intrinsics.areEqual(((VodListEntry.HeaderEntry) vodListEntry3).label, ((VodListEntry.HeaderEntry) vodListEntry4).label);
            } else if ((vodListEntry3 instanceof VodListEntry.ItemEntry) && (vodListEntry4 instanceof VodListEntry.ItemEntry)) {
                VodListEntry.ItemEntry itemEntry = (VodListEntry.ItemEntry) vodListEntry3;
                VodListEntry.ItemEntry itemEntry2 = (VodListEntry.ItemEntry) vodListEntry4;
                // Fields are compared one by one, not through VodItem.equals. A field that bind
                // displays but this list leaves out would not refresh when only that field
                // changes.
                if (itemEntry.showPill == itemEntry2.showPill) {
                    VodItem vodItem = itemEntry.vodItem;
                    String id = vodItem.getId();
                    VodItem vodItem2 = itemEntry2.vodItem;
                    if (Intrinsics.areEqual(id, vodItem2.getId()) && Intrinsics.areEqual(vodItem.getName(), vodItem2.getName()) && Intrinsics.areEqual(vodItem.getYear(), vodItem2.getYear()) && Intrinsics.areEqual(vodItem.getGenresStr(), vodItem2.getGenresStr()) && Intrinsics.areEqual(vodItem.getAddedDate(), vodItem2.getAddedDate()) && Intrinsics.areEqual(vodItem.getServerDateLabel(), vodItem2.getServerDateLabel()) && Intrinsics.areEqual(vodItem.getRatingImdb(), vodItem2.getRatingImdb()) && Intrinsics.areEqual(vodItem.getRatingKinopoisk(), vodItem2.getRatingKinopoisk()) && vodItem.isSeries() == vodItem2.isSeries() && Intrinsics.areEqual(vodItem.getPoster(), vodItem2.getPoster()) && Intrinsics.areEqual(vodItem.getScreenshotUri(), vodItem2.getScreenshotUri())) {
                        return true;
                    }
                }
                // A flipped showPill lands here. The pair rebinds, and getChangePayload decides
                // whether the rebind is pill-only.
                areEqual = false;
            } else {
                // A header paired with a row never has equal contents.
                areEqual = false;
            }
            return areEqual;
        }

        @Override
        public final boolean areItemsTheSame(Object vodListEntry, Object vodListEntry2) {
            // Two entries with the same key are treated as one row that moved or changed, so keys
            // must be unique within a list.
            return Intrinsics.areEqual(((VodListEntry) vodListEntry).key(), ((VodListEntry) vodListEntry2).key());
        }

        // Only the date pill toggled on an otherwise equal item: rebind just the pill.
        @Override
        public final Object getChangePayload(Object vodListEntry, Object vodListEntry2) {
            VodListEntry vodListEntry3 = (VodListEntry) vodListEntry;
            VodListEntry vodListEntry4 = (VodListEntry) vodListEntry2;
            if ((vodListEntry3 instanceof VodListEntry.ItemEntry) && (vodListEntry4 instanceof VodListEntry.ItemEntry)) {
                VodListEntry.ItemEntry itemEntry = (VodListEntry.ItemEntry) vodListEntry3;
                VodListEntry.ItemEntry itemEntry2 = (VodListEntry.ItemEntry) vodListEntry4;
                // Relies on VodItem.equals. If anything else about the item also differs, this
                // returns null and the row gets a full bind instead.
                if (itemEntry.showPill != itemEntry2.showPill && Intrinsics.areEqual(itemEntry.vodItem, itemEntry2.vodItem)) {
                    return "show_pill_changed";
                }
            }
            return null;
        }
    };
    /**
     * When null, every row hides its favorite icon.
     */
    public FavoritesManager favoriteRepository;
    /**
     * Keyed by item id. An entry here takes precedence over the item's screenshot and poster.
     */
    public Map<String, String> imageUris;
    public final Function1<VodItem, Unit> onItemClick;
    /**
     * Keyed by item id and passed to RatingFormatter together with the item's own IMDb and
     * Kinopoisk values.
     */
    public Map<String, EnrichedRating> ratings;

    @Override
    public final int getItemViewType(int i) {
        // Type 0 is a header and 1 is a row; onCreateViewHolder inflates by these same numbers.
        VodListEntry entry = getItem(i);
        if (entry instanceof VodListEntry.HeaderEntry) {
            return 0;
        }
        if (entry instanceof VodListEntry.ItemEntry) {
            return 1;
        }
        throw new kotlin.NoWhenBranchMatchedException();
    }

    public VodAdapter(VodItemClickHandler function1) {
        super(VOD_DIFF_CALLBACK);
        this.onItemClick = function1;
        // Both maps start as the same empty map until a caller replaces them.
        Map map = MapsKt.emptyMap();
        this.ratings = map;
        this.imageUris = map;
    }

    /**
     * Swaps in the new map before notifying, so the rebinds read the new ratings. Only rows whose
     * rating object differs get notified. Example: if "a" had rating r1 and now has r2 while "b"
     * is unchanged, only a's position receives "rating_changed".
     */
    public final void updateRatings(Map<String, EnrichedRating> map) {
        Intrinsics.checkNotNullParameter(map, "ratings");
        Map<String, EnrichedRating> map2 = this.ratings;
        this.ratings = map;
        // With no items the new map is just stored, and the next full bind picks it up.
        if (getItemCount() != 0) {
            List<VodListEntry> f = getCurrentList();
            Intrinsics.checkNotNullExpressionValue(f, "getCurrentList(...)");
            int size = f.size();
            for (int i = 0; i < size; i++) {
                VodListEntry vodListEntry = f.get(i);
                if (vodListEntry instanceof VodListEntry.ItemEntry) {
                    String id = ((VodListEntry.ItemEntry) vodListEntry).vodItem.getId();
                    // An id missing from both maps compares equal (null vs null), so it is not
                    // notified.
                    if (!Intrinsics.areEqual(map2.get(id), map.get(id))) {
                        notifyItemChanged(i, "rating_changed");
                    }
                }
            }
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // The holder type picks the branch. If the entry at that position is not the matching
        // type, nothing is bound.
        if (holder instanceof RowViewHolder) {
            VodListEntry entry = getItem(i);
            VodListEntry.ItemEntry itemEntry = entry instanceof VodListEntry.ItemEntry ? (VodListEntry.ItemEntry) entry : null;
            if (itemEntry != null) {
                ((RowViewHolder) holder).bind(itemEntry);
            }
        } else if (holder instanceof SectionHeaderViewHolder) {
            VodListEntry entry2 = getItem(i);
            VodListEntry.HeaderEntry headerEntry = entry2 instanceof VodListEntry.HeaderEntry ? (VodListEntry.HeaderEntry) entry2 : null;
            if (headerEntry != null) {
                ((SectionHeaderViewHolder) holder).label.setText(headerEntry.label);
            }
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i, List<Object> list) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(list, "payloads");
        // With no payloads this falls back to a full bind. Otherwise just one part is rebound,
        // checked in this order: pill, rating, favorite, poster. A list holding several payloads
        // or an unknown key triggers a full row bind.
        if (!list.isEmpty()) {
            // Payloads for header holders, or for a position whose entry is not a row, are dropped
            // without any binding.
            VodListEntry entry = getItem(i);
            if ((holder instanceof RowViewHolder) && (entry instanceof VodListEntry.ItemEntry)) {
                if (list.size() > 1) {
                    ((RowViewHolder) holder).bind((VodListEntry.ItemEntry) entry);
                    return;
                }
                // Only the date pill is rebuilt; title, meta, poster and favorite stay as they
                // are.
                if (list.contains("show_pill_changed")) {
                    RowViewHolder rowViewHolder = (RowViewHolder) holder;
                    VodListEntry.ItemEntry itemEntry = (VodListEntry.ItemEntry) entry;
                    Intrinsics.checkNotNullParameter(itemEntry, "row");
                    rowViewHolder.bindDateLabel(itemEntry);
                    return;
                } else if (list.contains("rating_changed")) {
                    RowViewHolder rowViewHolder2 = (RowViewHolder) holder;
                    VodItem vodItem = ((VodListEntry.ItemEntry) entry).vodItem;
                    Intrinsics.checkNotNullParameter(vodItem, "item");
                    // Repeats bind's meta-line logic. The rating text goes into the meta line,
                    // while the separate rating view stays hidden because bind hides it.
                    EnrichedRating enrichedRating = this.ratings.get(vodItem.getId());
                    RatingFormatter.Result format = RatingFormatter.format(vodItem.getRatingImdb(), vodItem.getRatingKinopoisk(), enrichedRating);
                    String text = format != null ? format.text : null;
                    String buildMetaLine = RowViewHolder.buildMetaLine(vodItem, text);
                    if (!StringsKt.isBlank(buildMetaLine)) {
                        TextView meta = rowViewHolder2.meta;
                        meta.setText(buildMetaLine);
                        meta.setVisibility(View.VISIBLE);
                        return;
                    }
                    rowViewHolder2.meta.setVisibility(View.GONE);
                    return;
                } else if (list.contains("favorite_changed")) {
                    RowViewHolder rowViewHolder3 = (RowViewHolder) holder;
                    VodItem vodItem2 = ((VodListEntry.ItemEntry) entry).vodItem;
                    Intrinsics.checkNotNullParameter(vodItem2, "item");
                    FavoritesManager favoritesManager = this.favoriteRepository;
                    // A null favoriteRepository hides the icon, the same as a non-favorite.
                    rowViewHolder3.favorite.setVisibility(favoritesManager != null && favoritesManager.isFavorite(vodItem2.getId()) ? View.VISIBLE : View.GONE);
                    return;
                } else if (list.contains("poster_changed")) {
                    VodListEntry.ItemEntry itemEntry2 = (VodListEntry.ItemEntry) entry;
                    VodItem vodItem3 = itemEntry2.vodItem;
                    RowViewHolder rowViewHolder4 = (RowViewHolder) holder;
                    Intrinsics.checkNotNullParameter(vodItem3, "item");
                    // Image source order: the imageUris entry, then the screenshot, then the
                    // poster; if none applies, only the panel background color is shown.
                    String str = this.imageUris.get(vodItem3.getId());
                    if (str == null) {
                        if (!StringsKt.isBlank(vodItem3.getScreenshotUri())) {
                            str = ImageUrls.resolve(vodItem3.getScreenshotUri());
                        } else if (vodItem3.getPoster() != null && !StringsKt.isBlank(vodItem3.getPoster())) {
                            str = ImageUrls.resolve(vodItem3.getPoster());
                        }
                    }
                    ImageView poster = rowViewHolder4.poster;
                    if (str != null) {
                        coil.ImageLoader instance = coil.Coil.imageLoader(poster.getContext());
                        coil.request.ImageRequest.Builder imageRequestBuilder = new coil.request.ImageRequest.Builder(poster.getContext());
                        imageRequestBuilder.data(str);
                        imageRequestBuilder.target(poster);
                        imageRequestBuilder.crossfade(true);
                        // Requests a 120 by 180 pixel image with 4-pixel rounded corners, and uses
                        // the background color while loading and on error.
                        imageRequestBuilder.size(120, 180);
                        imageRequestBuilder.placeholder(R.color.panel_background);
                        imageRequestBuilder.error(R.color.panel_background);
                        imageRequestBuilder.transformations(new coil.transform.RoundedCornersTransformation(4.0f, 4.0f, 4.0f, 4.0f));
                        instance.enqueue(imageRequestBuilder.build());
                        return;
                    }
                    // Replaces whatever image the recycled view last held.
                    poster.setImageResource(R.color.panel_background);
                    return;
                } else {
                    // Any other single payload key gets a full row bind.
                    RowViewHolder rowViewHolder5 = (RowViewHolder) holder;
                    rowViewHolder5.bind((VodListEntry.ItemEntry) entry);
                    return;
                }
            }
            return;
        }
        // No payloads means a full bind through the two-argument overload.
        onBindViewHolder(holder, i);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        LayoutInflater from = LayoutInflater.from(viewGroup.getContext());
        // Type 0 gets a header; any other type gets a row layout.
        if (i == 0) {
            View inflate = from.inflate(R.layout.item_vod_section_header_mobile, viewGroup, false);
            Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
            return new SectionHeaderViewHolder(inflate);
        }
        View inflate2 = from.inflate(R.layout.item_vod_row_mobile, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate2, "inflate(...)");
        return new RowViewHolder(inflate2);
    }

    /**
     * Holds one row's views, looked up once. bind fills all of them, and the payload path in
     * onBindViewHolder refreshes single views.
     */
    public final class RowViewHolder extends RecyclerView.ViewHolder {
        public static final int UNUSED_FLAG = 0;
        public final ImageView favorite;
        public final TextView meta;
        public final ImageView poster;
        public final TextView rating;
        public final TextView releaseDate;
        public final TextView title;

        /**
         * Joins the parts that are present with " · ". Example: year "2019", rating text "7.5" and
         * genres "Drama" give "2019 · ★ 7.5 · Drama". A year of "0" is skipped, and if every part
         * is blank the result is "", which callers treat as a signal to hide the meta view.
         */
        public static String buildMetaLine(VodItem vodItem, String str) {
            ArrayList arrayList = new ArrayList();
            if (!StringsKt.isBlank(vodItem.getYear()) && !Intrinsics.areEqual(vodItem.getYear(), "0")) {
                arrayList.add(vodItem.getYear());
            }
            if (str != null && !StringsKt.isBlank(str)) {
                arrayList.add("★ ".concat(str));
            }
            if (!StringsKt.isBlank(vodItem.getGenresStr())) {
                arrayList.add(vodItem.getGenresStr());
            }
            // A limit of -1 means no truncation, so the "..." marker is never appended.
            return kotlin.collections.CollectionsKt.joinToString(arrayList, " \u00b7 ", "", "", -1, "...", null);
        }

        /**
         * Each id must exist in item_vod_row_mobile; the not-null checks throw as soon as the view
         * is created if one is missing.
         */
        public RowViewHolder(View view) {
            super(view);
            View findViewById = view.findViewById(R.id.vod_row_poster);
            Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
            this.poster = (ImageView) findViewById;
            View findViewById2 = view.findViewById(R.id.vod_row_title);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
            this.title = (TextView) findViewById2;
            View findViewById3 = view.findViewById(R.id.vod_row_date);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
            this.releaseDate = (TextView) findViewById3;
            View findViewById4 = view.findViewById(R.id.vod_row_meta);
            Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(...)");
            this.meta = (TextView) findViewById4;
            View findViewById5 = view.findViewById(R.id.vod_row_rating);
            Intrinsics.checkNotNullExpressionValue(findViewById5, "findViewById(...)");
            this.rating = (TextView) findViewById5;
            View findViewById6 = view.findViewById(R.id.vod_row_favorite);
            Intrinsics.checkNotNullExpressionValue(findViewById6, "findViewById(...)");
            this.favorite = (ImageView) findViewById6;
        }

        /**
         * Full bind that resets every view, since a recycled holder may still show another item.
         */
        public final void bind(VodListEntry.ItemEntry itemEntry) {
            int i;
            Intrinsics.checkNotNullParameter(itemEntry, "row");
            VodItem vodItem = itemEntry.vodItem;
            this.title.setText(vodItem.getName());
            bindDateLabel(itemEntry);
            EnrichedRating enrichedRating = VodAdapter.this.ratings.get(vodItem.getId());
            RatingFormatter.Result format = RatingFormatter.format(vodItem.getRatingImdb(), vodItem.getRatingKinopoisk(), enrichedRating);
            String buildMetaLine = buildMetaLine(vodItem, format != null ? format.text : null);
            if (!StringsKt.isBlank(buildMetaLine)) {
                TextView textView = this.meta;
                textView.setText(buildMetaLine);
                textView.setVisibility(View.VISIBLE);
            } else {
                this.meta.setVisibility(View.GONE);
            }
            // The rating view is always hidden; the rating appears inside the meta line instead.
            this.rating.setVisibility(View.GONE);
            // Same source order as the poster payload: the imageUris entry, then the screenshot,
            // then the poster.
            String str = VodAdapter.this.imageUris.get(vodItem.getId());
            if (str == null) {
                if (!StringsKt.isBlank(vodItem.getScreenshotUri())) {
                    str = ImageUrls.resolve(vodItem.getScreenshotUri());
                } else if (vodItem.getPoster() != null && !StringsKt.isBlank(vodItem.getPoster())) {
                    str = ImageUrls.resolve(vodItem.getPoster());
                }
            }
            ImageView imageView = this.poster;
            if (str != null) {
                coil.ImageLoader instance = coil.Coil.imageLoader(imageView.getContext());
                coil.request.ImageRequest.Builder imageRequestBuilder = new coil.request.ImageRequest.Builder(imageView.getContext());
                imageRequestBuilder.data(str);
                imageRequestBuilder.target(imageView);
                imageRequestBuilder.crossfade(true);
                imageRequestBuilder.size(120, 180);
                imageRequestBuilder.placeholder(R.color.panel_background);
                imageRequestBuilder.error(R.color.panel_background);
                imageRequestBuilder.transformations(new coil.transform.RoundedCornersTransformation(4.0f, 4.0f, 4.0f, 4.0f));
                instance.enqueue(imageRequestBuilder.build());
            } else {
                imageView.setImageResource(R.color.panel_background);
            }
            FavoritesManager favoritesManager = VodAdapter.this.favoriteRepository;
            // 8 is View.GONE and 0 is View.VISIBLE.
            if (favoritesManager == null || !favoritesManager.isFavorite(vodItem.getId())) {
                i = 8;
            } else {
                i = 0;
            }
            this.favorite.setVisibility(i);
            View view = this.itemView;
            VodAdapter vodAdapter = VodAdapter.this;
            // Set on every bind so a recycled row opens the item it now shows.
            view.setOnClickListener(new DispatchingClickListener(vodAdapter, 8, vodItem));
        }

        // Shows a colored freshness pill from the server label, the added date or the year.
        public final void bindDateLabel(VodListEntry.ItemEntry itemEntry) {
            boolean showPill = itemEntry.showPill;
            String empty = "";
            TextView textView = this.releaseDate;
            // Clears text, background and description so a recycled view cannot keep an earlier
            // item's pill.
            if (!showPill) {
                textView.setVisibility(View.GONE);
                textView.setText("");
                textView.setBackground(null);
                textView.setContentDescription(null);
                return;
            }
            VodItem vodItem = itemEntry.vodItem;
            String label;
            DateLevel level;
            // The server label wins over the added date and the year. It is matched
            // case-insensitively: "Yesterday 21:00" gives YESTERDAY, "this week" gives THIS_WEEK,
            // and anything unmatched gives VERY_OLD. The label is shown exactly as the server sent
            // it.
            if (!StringsKt.isBlank(vodItem.getServerDateLabel())) {
                label = vodItem.getServerDateLabel();
                Intrinsics.checkNotNullParameter(label, "label");
                String lowerLabel = label.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lowerLabel, "toLowerCase(...)");
                if (StringsKt.startsWith(lowerLabel, "today", false)) {
                    level = DateLevel.TODAY;
                } else if (StringsKt.startsWith(lowerLabel, "yesterday", false)) {
                    level = DateLevel.YESTERDAY;
                } else if (StringsKt.contains(lowerLabel, "week", false)) {
                    level = DateLevel.THIS_WEEK;
                } else {
                    level = DateLevel.VERY_OLD;
                }
            } else if (!StringsKt.isBlank(vodItem.getAddedDate())) {
                String addedDate = vodItem.getAddedDate();
                Intrinsics.checkNotNullParameter(addedDate, "dateString");
                Pair pair;
                if (StringsKt.isBlank(addedDate)) {
                    pair = new Pair<>("", DateLevel.VERY_OLD);
                } else {
                    try {
                        Date date = DateLabelUtils.parseDate(addedDate);
                        if (date == null) {
                            pair = new Pair<>("", DateLevel.VERY_OLD);
                        } else {
                            Calendar now = Calendar.getInstance();
                            Calendar dateCalendar = Calendar.getInstance();
                            dateCalendar.setTime(date);
                            // Both calendars are truncated to midnight, so the difference counts
                            // calendar days rather than 24-hour spans.
                            Calendar todayStart = Calendar.getInstance();
                            todayStart.set(Calendar.HOUR_OF_DAY, 0);
                            todayStart.set(Calendar.MINUTE, 0);
                            todayStart.set(Calendar.SECOND, 0);
                            todayStart.set(Calendar.MILLISECOND, 0);
                            Calendar dateStart = Calendar.getInstance();
                            dateStart.setTime(date);
                            dateStart.set(Calendar.HOUR_OF_DAY, 0);
                            dateStart.set(Calendar.MINUTE, 0);
                            dateStart.set(Calendar.SECOND, 0);
                            dateStart.set(Calendar.MILLISECOND, 0);
                            // Rounding absorbs a one-hour daylight-saving shift: a 23-hour gap is
                            // 0.96 days and rounds to 1. Example: added yesterday at 23:50 and
                            // viewed today at 00:10 gives 1, which is "Yesterday".
                            int days = (int) Math.round((todayStart.getTimeInMillis()
                                    - dateStart.getTimeInMillis()) / (double) TimeUnit.DAYS.toMillis(1));
                            // 0 is Today, 1 is Yesterday, 2 to 7 is This Week, and 8 to 30 is Last
                            // Month. 31 to 60 is OLD and anything else is VERY_OLD, both with a
                            // label from formatDateLabel; a negative count for a future date also
                            // falls into that last branch.
                            if (days == 0) {
                                pair = new Pair<>("Today", DateLevel.TODAY);
                            } else if (days == 1) {
                                pair = new Pair<>("Yesterday", DateLevel.YESTERDAY);
                            } else if (2 <= days && days < 8) {
                                pair = new Pair<>("This Week", DateLevel.THIS_WEEK);
                            } else if (8 <= days && days < 31) {
                                pair = new Pair<>("Last Month", DateLevel.LAST_MONTH);
                            } else if (31 <= days && days < 61) {
                                Intrinsics.checkNotNull(now);
                                pair = new Pair<>(DateLabelUtils.formatDateLabel(date, dateCalendar, now), DateLevel.OLD);
                            } else {
                                Intrinsics.checkNotNull(now);
                                pair = new Pair<>(DateLabelUtils.formatDateLabel(date, dateCalendar, now), DateLevel.VERY_OLD);
                            }
                        }
                    } catch (Exception e) {
                        // A parse failure leaves a blank label, so the check below hides the pill.
                        Timber.w(e, "RelativeDateFormatter: Failed to parse date: %s", addedDate);
                        pair = new Pair<>("", DateLevel.VERY_OLD);
                    }
                }
                label = (String) pair.getFirst();
                level = (DateLevel) pair.getSecond();
            } else {
                // With neither a label nor a date, the year is the fallback; a blank year or "0"
                // hides the pill.
                if (StringsKt.isBlank(vodItem.getYear()) || Intrinsics.areEqual(vodItem.getYear(), "0")) {
                    textView.setVisibility(View.GONE);
                    return;
                }
                label = vodItem.getYear();
                level = DateLevel.VERY_OLD;
            }
            // A blank result, for example an unparsable date, hides the pill.
            if (StringsKt.isBlank(label)) {
                textView.setVisibility(View.GONE);
                return;
            }
            textView.setText(label);
            Intrinsics.checkNotNullParameter(level, "level");
            Context context = textView.getContext();
            int pillColor;
            // Ordinals 0 to 5 are mapped by three switches here and below, which must stay aligned
            // with each other; an ordinal outside that range throws.
            switch (level.ordinal()) {
                case 0:
                    pillColor = R.color.pill_today;
                    break;
                case 1:
                    pillColor = R.color.pill_yesterday;
                    break;
                case 2:
                    pillColor = R.color.pill_this_week;
                    break;
                case 3:
                    pillColor = R.color.pill_last_month;
                    break;
                case 4:
                    pillColor = R.color.pill_old;
                    break;
                case 5:
                    pillColor = R.color.pill_very_old;
                    break;
                default:
                    throw new kotlin.NoWhenBranchMatchedException();
            }
            int textColor;
            switch (level.ordinal()) {
                case 0:
                    textColor = R.color.freshness_today;
                    break;
                case 1:
                    textColor = R.color.freshness_yesterday;
                    break;
                case 2:
                    textColor = R.color.freshness_this_week;
                    break;
                case 3:
                    textColor = R.color.freshness_last_month;
                    break;
                case 4:
                    textColor = R.color.freshness_old;
                    break;
                case 5:
                    textColor = R.color.freshness_very_old;
                    break;
                default:
                    throw new kotlin.NoWhenBranchMatchedException();
            }
            // Unit 1 is dp, so the 12 dp radius is converted to pixels for this screen.
            float cornerRadius = TypedValue.applyDimension(1, 12.0F, context.getResources().getDisplayMetrics());
            // The background is the pill color at alpha 85 of 255, about one third, while the text
            // uses its freshness color at full opacity.
            int backgroundColor = androidx.core.graphics.ColorUtils.setAlphaComponent(androidx.core.content.ContextCompat.getColor(context, pillColor), 85);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(0);
            drawable.setCornerRadius(cornerRadius);
            drawable.setColor(backgroundColor);
            textView.setBackground(drawable);
            textView.setTextColor(androidx.core.content.ContextCompat.getColor(context, textColor));
            CharSequence text = textView.getText();
            String description;
            switch (level.ordinal()) {
                case 0:
                    description = context.getString(R.string.a11y_added_today);
                    break;
                case 1:
                    description = context.getString(R.string.a11y_added_yesterday);
                    break;
                case 2:
                    description = context.getString(R.string.a11y_added_this_week);
                    break;
                case 3:
                    description = context.getString(R.string.a11y_added_last_month);
                    break;
                case 4:
                case 5:
                    // For the two oldest levels the description embeds the visible label, such as
                    // a formatted date or a year.
                    String shownText = text != null ? text.toString() : null;
                    description = context.getString(R.string.a11y_added_month_name, shownText != null ? shownText : empty);
                    break;
                default:
                    throw new kotlin.NoWhenBranchMatchedException();
            }
            Intrinsics.checkNotNullExpressionValue(description, "getString(...)");
            textView.setContentDescription(description);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the header's label view, which onBindViewHolder fills with the header entry's label.
     */
    public final class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView label;

        public SectionHeaderViewHolder(View view) {
            super(view);
            // The id must exist in item_vod_section_header_mobile, or the not-null check throws.
            View findViewById = view.findViewById(R.id.vod_section_header_label);
            Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
            this.label = (TextView) findViewById;
        }
    }
}
